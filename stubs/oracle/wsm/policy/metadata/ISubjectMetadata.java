/*
 * Stand-in for the maker's policy library (oracle.wsm.policy.metadata), not available outside its product:
 * what a policy subject is attached.
 */
package oracle.wsm.policy.metadata;

public interface ISubjectMetadata
{
}
