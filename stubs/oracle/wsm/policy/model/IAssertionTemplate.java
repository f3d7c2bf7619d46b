/*
 * Stand-in for the maker's policy model library (oracle.wsm.policy.model), not available outside its product:
 * an assertion template, a wsp:Policy document kept under /assertiontemplates.
 */
package oracle.wsm.policy.model;

public interface IAssertionTemplate extends IPolicy
{
}
