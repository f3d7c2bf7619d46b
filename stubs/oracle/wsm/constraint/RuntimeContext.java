/*
 * Stand-in for the maker's policy library (oracle.wsm.constraint), not available outside its product:
 * the context that policy sets are validated in.
 */
package oracle.wsm.constraint;

public class RuntimeContext
{
}
