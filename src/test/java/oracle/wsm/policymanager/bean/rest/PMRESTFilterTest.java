/*
 * Tests the REST filter two ways: over HTTP against the started test server, and directly, by
 * calling init, doFilter and destroy on a filter instance fed dynamic-proxy servlet objects. The
 * proxies answer from maps or lambdas, so each test decides which headers, init parameters and
 * context attributes the filter sees. A recording chain captures the principal, role and tenant
 * that downstream code observes for each request.
 */
package oracle.wsm.policymanager.bean.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.wsm.policymanager.DocumentManagerTest;
import oracle.wsm.policymanager.TestServer;
import oracle.wsm.repository.RepositoryAccessor;
import oracle.wsm.security.util.TenantUtil;

import org.junit.Test;

/**
 * PMRESTFilter: over HTTP in the started application, then its branches on requests of its own.
 */
public class PMRESTFilterTest
{
  @SuppressWarnings("unchecked")
  private static <T> T proxy(Class<T> type, Map<String, Object> answers)
  {
    // Keys are method names only, so overloads share one answer; unmapped boolean methods return
    // false, because null would fail unboxing.
    return (T)Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
      (object, method, args) -> answers.containsKey(method.getName()) ? answers.get(method.getName())
        : method.getReturnType() == boolean.class ? Boolean.FALSE : null);
  }

  private static HttpServletRequest request(String authorization, String tenant)
  {
    Map<String, Object> answers = new HashMap<String, Object>();
    answers.put("getRequestURL", new StringBuffer("http://localhost/wsm-pm/documents"));
    answers.put("getHeader", null);
    return (HttpServletRequest)Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
      new Class<?>[] { HttpServletRequest.class }, (object, method, args) -> {
        if ("getHeader".equals(method.getName())) {
          // Only the Authorization and tenancy headers have values; every other header reads as
          // absent.
          return "Authorization".equals(args[0]) ? authorization : TenantUtil.RESOURCE_TENANCY_HEADER.equals(args[0]) ? tenant : null;
        }
        return method.getReturnType() == boolean.class ? Boolean.FALSE : answers.get(method.getName());
      });
  }

  private static String basic(String user, String password)
  {
    // For example, basic("u", "p") gives "Basic dTpw", the Base64 of "u:p".
    return "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
  }

  @Test
  public void refusesRequestsWithoutCredentials() throws Exception
  {
    // Quotes are escaped so the policy document fits as the single string of a JSON array.
    String json = "[\"" + DocumentManagerTest.policy("filter/a", "A").replace("\"", "\\\"") + "\"]";
    String refused = TestServer.http("POST", "/documents?type=policies", null, null, json);
    // Over HTTP, a refusal comes back as status 500 naming AccessControlException, not as 401.
    assertTrue(refused, refused.startsWith("500\n") && refused.contains("\"rest.errorinfo.key.exception.type\":\"AccessControlException\""));
    // Tip -1 shows the refused POST stored nothing; after the accepted POST below, it is 1.
    assertEquals(-1, RepositoryAccessor.getInstance().getTip("/policies/filter/a"));
    assertTrue(TestServer.http("GET", "/repository/versioning", null, null, null).startsWith("500\n"));
    assertEquals("200\n", TestServer.http("POST", "/documents?type=policies", "policyuser", "welcome1", json));
    assertEquals(1, RepositoryAccessor.getInstance().getTip("/policies/filter/a"));
    // A known user with a wrong password is refused as well.
    assertTrue(TestServer.http("GET", "/repository/versioning", "policyuser", "wrong", null).startsWith("500\n"));
  }

  @Test
  public void runsAsTheAuthenticatedSubject() throws Exception
  {
    Map<String, Object> contextAttributes = new HashMap<String, Object>();
    Map<String, Object> context = new HashMap<String, Object>();
    // getAttribute and setAttribute are backed by the map, so the test can read what init and
    // destroy leave in the context.
    ServletContext servletContext = (ServletContext)Proxy.newProxyInstance(ServletContext.class.getClassLoader(),
      new Class<?>[] { ServletContext.class }, (object, method, args) -> "getAttribute".equals(method.getName())
        ? contextAttributes.get(args[0]) : "setAttribute".equals(method.getName()) ? contextAttributes.put((String)args[0], args[1]) : null);
    // Every getInitParameter call answers "rest", whatever parameter is asked for.
    context.put("getInitParameter", "rest");
    context.put("getServletContext", servletContext);
    PMRESTFilter filter = new PMRESTFilter();
    filter.init(proxy(FilterConfig.class, context));
    assertEquals(Set.of("rest"), contextAttributes.get("weblogic.servlet.security.disableBasicAuth"));

    List<String> seen = new ArrayList<String>();
    // Each request adds three entries, so two requests give six.
    FilterChain chain = (request, response) -> {
      HttpServletRequest http = (HttpServletRequest)request;
      seen.add(http.getUserPrincipal() == null ? null : http.getUserPrincipal().getName());
      seen.add(String.valueOf(http.isUserInRole("policy.Updater")));
      seen.add(TenantUtil.getTenantName());
    };
    HttpServletResponse response = proxy(HttpServletResponse.class, new HashMap<String, Object>());
    filter.doFilter(request(basic("policyadmin", "welcome1"), "tenant1"), response, chain);
    // With no credentials, the request still reaches the chain, with no principal, no role and no
    // tenant.
    filter.doFilter(request(null, null), response, chain);
    // The trailing nulls also show the first request's tenant does not carry over to the next.
    assertEquals("[policyadmin, true, tenant1, null, false, null]", seen.toString());

    try {
      // fail() is reached only if a bad password gets through without a ServletException.
      filter.doFilter(request(basic("policyadmin", "wrong"), null), response, chain);
      fail();
    } catch (ServletException expected) {
    }
    filter.destroy();
    // destroy takes "rest" back out of the set that init filled.
    assertFalse(((Set<?>)contextAttributes.get("weblogic.servlet.security.disableBasicAuth")).contains("rest"));
    // A header holding only a blank counts as no tenant.
    assertNull(TenantUtil.readResourceTenantHTTPHeader(new oracle.wsm.common.sdk.RESTHttpMessageContext() {
      {
        setTransportContext(new oracle.wsm.common.sdk.HttpTransportContext(request(null, " "), response));
      }
    }));
  }
}
