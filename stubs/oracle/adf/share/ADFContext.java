/*
 * Stand-in for the maker's ADF context (oracle.adf.share), not available outside its product:
 * a per-thread context that an EJB call replaces with a clean one and restores afterwards.
 */
package oracle.adf.share;

public class ADFContext
{
  private static final ThreadLocal<ADFContext> CURRENT = new ThreadLocal<ADFContext>();

  /**
   * Installs a new, clean context on the current thread.
   * @return the context that was current before, to be given back to resetADFContext
   */
  public static ADFContext initADFContext(Object session, Object sessionHolder, Object request, Object response)
  {
    ADFContext previous = CURRENT.get();
    CURRENT.set(new ADFContext());
    return previous;
  }

  /**
   * Restores the given context (null: none) as the current thread's context.
   */
  public static void resetADFContext(ADFContext context)
  {
    if (context == null) {
      CURRENT.remove();
    } else {
      CURRENT.set(context);
    }
  }
}
