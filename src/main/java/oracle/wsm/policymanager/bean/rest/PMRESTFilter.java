/*
 * Authenticates each incoming HTTP request from its Basic Authorization header and runs the rest
 * of the filter chain as the resulting subject. init registers the configured servlet name in a
 * set held in the servlet context under the disableBasicAuth key, and creates the JpsManager that
 * doFilter needs; destroy removes that name again. doFilter first copies a resource-tenant header
 * into the tenant setting, then verifies the credentials and authenticates them. With a subject it
 * forwards a wrapped request inside executeAs; without one it forwards the original request. The
 * permission-check flag stays on for the whole call.
 */
package oracle.wsm.policymanager.bean.rest;

import java.io.IOException;
import java.security.Principal;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.HashSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import oracle.security.jps.JpsException;
import oracle.security.jps.internal.api.runtime.SubjectSecurity;
import oracle.security.jps.util.SubjectUtil;
import oracle.wsm.common.sdk.HttpTransportContext;
import oracle.wsm.common.sdk.IMessageContext;
import oracle.wsm.common.sdk.IRESTHttpMessageContext;
import oracle.wsm.common.sdk.RESTHttpMessageContext;
import oracle.wsm.policymanager.PolicyManagerUtil;
import oracle.wsm.security.jps.JpsManager;
import oracle.wsm.security.policy.scenario.processor.HttpBasicAuthProcessor;
import oracle.wsm.security.policy.scenario.processor.WssTokenCallbackHandler;
import oracle.wsm.security.util.TenantUtil;

/**
 * This Filter authenticates all the incoming HTTP request to the Policy Manager REST services
 * with Basic Authentication Strategy.<br>
 */

@SuppressWarnings("restriction")
public class PMRESTFilter implements Filter
{
  /**
   * Init parameter naming the servlet that is added to the context's disable set.
   */
  private static final String SERVLET_NAME="servlet-name";
  private static final String  CLASSNAME = PMRESTFilter.class.getName();
  private static final Logger TRACE = Logger.getLogger(CLASSNAME);
  
  /**
   * Created in init, and doFilter dereferences it, so init must succeed before any request is
   * filtered.
   */
  private JpsManager jpsManager = null;

  private String servletName = null;

  /**
   * Servlet context attribute key whose value is a HashSet of servlet names, shared by every
   * filter instance that registers one.
   */
  private static final String DISABLE_BASIC_AUTH =
  "weblogic.servlet.security.disableBasicAuth";

  /**
   * Assigned only in init and only when a non-blank servlet name is configured; destroy reads it
   * under the same condition.
   */
  private ServletContext context = null;

  /**
   * Destroyer method for this filter
   */
  public void destroy() 
  {
    // Same non-blank test as init, so a name is removed only when init added it.
    if ((servletName != null) && !servletName.trim().equals("")) 
    {
      HashSet set =
      (HashSet)context.getAttribute(DISABLE_BASIC_AUTH);
      set.remove(servletName);
    }
  }

  /**
   * Authenticates the request with Basic Authentication, if present, and passes it
   * down the chain, running as the authenticated subject.
   * @param request
   * @param response
   * @param chain
   * @throws IOException
   * @throws ServletException
   * @see javax.servlet.Filter#doFilter(javax.servlet.ServletRequest, javax.servlet.ServletResponse, javax.servlet.FilterChain)
   */
  @Override
  public void doFilter(ServletRequest request, ServletResponse response, final FilterChain chain)
                       throws IOException, ServletException 
  {
    try{
      if (TRACE.isLoggable(Level.FINE)) {
        TRACE.fine("Entering: PMRESTFilter.doFilter()");
       }
      // Turned on before any work so that everything down the chain runs with it; the finally
      // block turns it off even when authentication or the chain throws.
      PolicyManagerUtil.setCheckPermission(true);
      HttpServletRequest httpRequest = (HttpServletRequest)request;
      HttpServletResponse httpResponse = (HttpServletResponse)response;
      // The message context wraps this request and response so the tenant and Basic Auth helpers
      // can read the request headers in the request stage.
      IRESTHttpMessageContext msgCtxt = new RESTHttpMessageContext();
      HttpTransportContext transCtx = new HttpTransportContext(httpRequest, httpResponse);
      msgCtxt.setServiceURL(httpRequest.getRequestURL().toString());
      msgCtxt.setTransportContext(transCtx);
      msgCtxt.setStage(IMessageContext.STAGE.request);
      String resourceTenancy = null;
      try 
      {
        // A missing header yields null and leaves the tenant setting untouched; a
        // SecurityException here becomes a ServletException and the chain is not reached.
        resourceTenancy = TenantUtil.readResourceTenantHTTPHeader(msgCtxt);
        if(resourceTenancy != null)
        {
          TenantUtil.setTenantName(resourceTenancy);
          if (TRACE.isLoggable(Level.FINE)) {
            TRACE.fine("Successfully set the resource tenancy as:- "+resourceTenancy);
          }
        }
      }
      
      catch(oracle.wsm.security.SecurityException e) 
      {
        throw new ServletException(e);
      }
      
      Subject s = null;
      
      try 
      {
        // Null means the Authorization header is empty or invalid; otherwise the handler carries
        // the user name and tenant name taken from it.
        CallbackHandler cbh = HttpBasicAuthProcessor.verify(null, msgCtxt);        
        if(cbh != null) 
        {
          if (TRACE.isLoggable(Level.FINE)) {
            TRACE.fine("BasicAuthorization header is valid. Authenticating the user:-"+
            ((WssTokenCallbackHandler)cbh).getUsername()+
            " having tenant identity domain:-"+
            ((WssTokenCallbackHandler)cbh).getTenantName()+
            ".");
          }
          // Any SecurityException from verify or from this call becomes a ServletException, so the
          // request never reaches the chain.
          s = jpsManager.basicAuthenticate((WssTokenCallbackHandler)cbh, false);
          if (TRACE.isLoggable(Level.FINE)) {
            TRACE.fine("Request is authenticated successfully, User:-"+ 
            ((WssTokenCallbackHandler)cbh).getUsername()+
            ", Tenant identity domain:-"+
            ((WssTokenCallbackHandler)cbh).getTenantName()+
            " Authenticated Subject:-"+s);
          }
        } 
        
        else 
        {
          if (TRACE.isLoggable(Level.FINE)) {
          TRACE.fine("BasicAuthorization header is empty or invalid. Not authenticating the request.");
          }
        } 
      } 
      
      catch(oracle.wsm.security.SecurityException e) 
      {
        throw new ServletException(e);
      }
      
      // Only an authenticated subject takes the privileged, wrapped path; a null subject falls
      // through to the plain forward below.
      if(s != null) 
      {
        final Subject subject = s;
        final SubjectSecurity ss;
        
        try 
        {
          ss = SubjectSecurity.getInstance();
        } 
        
        catch(JpsException e) 
        {
          throw new ServletException(e);
        }
        
        try 
        { 
          // The chain runs inside executeAs so downstream code sees the subject as the current
          // identity, and the wrapper makes role checks and the user principal answer from that
          // same subject rather than from the container login.
          ss.executeAs(subject,
            new PrivilegedExceptionAction<Object>() 
            {
              @Override
              public Object run() throws IOException, ServletException 
              {
                chain.doFilter(new HttpServletRequestWrapper(httpRequest) 
                  {
                    @Override
                    public boolean isUserInRole(String role) 
                    {
                      return SubjectUtil.isUserInEnterpriseRole(subject, role);
                    }
                    
                    @Override
                    public Principal getUserPrincipal() 
                    {
                      return SubjectUtil.getUserPrincipal(subject);
                    }
                  }, httpResponse);
                  return null;
              }
            });
        } 
        
        catch(PrivilegedActionException e) 
        {
          // Unwraps the checked exception thrown inside the action, so the caller gets its message
          // and its original cause.
          throw new ServletException(e.getMessage(), e.getCause());
        }
      } 
      
      else 
      {
        if (TRACE.isLoggable(Level.FINE)) {
        TRACE.fine("Request is not authenticated, Subject:-"+ s);
        }
        // Requests without valid credentials still reach the chain, unwrapped and with whatever
        // identity the container supplies.
        chain.doFilter(httpRequest, httpResponse);
      }  
      if (TRACE.isLoggable(Level.FINE)) {
      TRACE.fine("Exiting: PMRESTFilter.doFilter()");
      }    
     }
    finally
    {
        PolicyManagerUtil.setCheckPermission(false);
    }
  }

  @Override
  public void init(FilterConfig filterConfig) throws ServletException 
  {
    // A missing or blank parameter skips registration entirely and leaves context null.
    servletName = filterConfig.getInitParameter(SERVLET_NAME);
    if ((servletName != null) && !servletName.trim().equals("")) 
    {
      context = filterConfig.getServletContext();
      // Adds to the shared set when one already exists so that names from other filters are kept;
      // otherwise starts a new set. Either way the set is stored back under the key.
      HashSet set = (HashSet)context.getAttribute(DISABLE_BASIC_AUTH);
      if (set != null) 
      {
        set.add(servletName);
      } 
      else 
      {
        set = new HashSet();
        set.add(servletName);
      }
      context.setAttribute(DISABLE_BASIC_AUTH, set);
    }
    try 
    {
      // A SecurityException here fails filter initialisation, so the filter never serves requests
      // without a JpsManager.
      jpsManager = new JpsManager();
    } 
    catch(oracle.wsm.security.SecurityException e) 
    {
      throw new ServletException(e);
    } 
  }
}
