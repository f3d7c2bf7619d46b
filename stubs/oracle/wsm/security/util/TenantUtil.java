/*
 * Stand-in for the maker's security library (oracle.wsm.security), not available outside its product:
 * the resource tenant of the current request, read from its X-Resource-Tenancy header.
 */
package oracle.wsm.security.util;

import oracle.wsm.common.sdk.IMessageContext;
import oracle.wsm.common.sdk.RESTHttpMessageContext;
import oracle.wsm.security.SecurityException;

public class TenantUtil
{
  /** The HTTP header that names the resource tenant. */
  public static final String RESOURCE_TENANCY_HEADER = "X-Resource-Tenancy";

  private static final ThreadLocal<String> TENANT = new ThreadLocal<String>();

  /**
   * Returns the resource tenant named by the request's header, or null if it names none. A
   * request starts without a tenant: the current thread's tenant is cleared.
   * @throws SecurityException if the message carries no HTTP request
   */
  public static String readResourceTenantHTTPHeader(IMessageContext context) throws SecurityException
  {
    TENANT.remove();
    if (!(context instanceof RESTHttpMessageContext)
        || ((RESTHttpMessageContext)context).getTransportContext() == null) {
      throw new SecurityException("The message carries no HTTP request");
    }
    String tenant = ((RESTHttpMessageContext)context).getTransportContext().getRequest()
                                                      .getHeader(RESOURCE_TENANCY_HEADER);
    return tenant == null || tenant.trim().isEmpty() ? null : tenant.trim();
  }

  /**
   * Sets the tenant of the current thread's request.
   */
  public static void setTenantName(String tenantName)
  {
    TENANT.set(tenantName);
  }

  /**
   * Returns the tenant of the current thread's request, or null.
   */
  public static String getTenantName()
  {
    return TENANT.get();
  }
}
