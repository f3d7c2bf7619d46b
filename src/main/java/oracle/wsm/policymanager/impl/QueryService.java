package oracle.wsm.policymanager.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.xml.namespace.QName;

import oracle.security.jps.internal.api.runtime.ActionExecutor;
import oracle.wsm.common.util.CommonUtil;
import oracle.wsm.policy.model.IPolicyReference;
import oracle.wsm.policymanager.PolicyManagerException;
import oracle.wsm.policymanager.bean.AbstractBean;
import oracle.wsm.policymanager.bean.AlgorithmProcessorBean;
import oracle.wsm.policymanager.bean.DocumentManagerBean;
import oracle.wsm.policymanager.bean.UsageTrackerBean;

/**
 * The query service, base of the policy manager's older services. It reads documents and the
 * attachment entries of policy subjects (their usage records) through the document, usage and
 * algorithm jobs of the bean package, which run with this service's action executor and write
 * with its caller as creator.
 */
public class QueryService extends AbstractBean implements SessionBean
{
  private static final long serialVersionUID = 1L;
  private static final String CLASSNAME = QueryService.class.getName();
  private static final Logger LOGGER = Logger.getLogger(CLASSNAME);

  protected static final String POLICIES = "policies";
  protected static final String TEMPLATES = "assertiontemplates";

  protected final DocumentManagerBean documents = new DocumentManagerBean()
  {
    @Override
    protected String getCreator()
    {
      return QueryService.this.getCreator();
    }
  };
  protected final UsageTrackerBean usage = new UsageTrackerBean();
  protected final AlgorithmProcessorBean algorithms = new AlgorithmProcessorBean();

  private SessionContext sessionContext = null;

  public QueryService()
  {
    super(CLASSNAME, LOGGER);
  }

  /**
   * Sets the executor that this service and the jobs it uses access the repository through.
   */
  @Override
  public void setActionExecutor(ActionExecutor actionExecutor)
  {
    super.setActionExecutor(actionExecutor);
    documents.setActionExecutor(actionExecutor);
    usage.setActionExecutor(actionExecutor);
    algorithms.setActionExecutor(actionExecutor);
  }

  /**
   * Keeps the session context, which names the caller.
   */
  @Override
  public void setSessionContext(SessionContext ctx)
  {
    sessionContext = ctx;
  }

  @Override
  protected String getCreator()
  {
    return sessionContext == null ? super.getCreator() : sessionContext.getCallerPrincipal().getName();
  }

  /** Nothing to do: the service keeps no state. */
  @Override
  public void ejbActivate()
  {
  }

  /** Nothing to do: the service keeps no state. */
  @Override
  public void ejbPassivate()
  {
  }

  /** Nothing to do: the service holds no resource. */
  @Override
  public void ejbRemove()
  {
  }

  /** A job of the beans. */
  protected interface Job<T>
  {
    T run() throws Exception;
  }

  /**
   * Runs a job of the beans.
   * @throws PolicyManagerException WSM-02142 naming what failed and why, if the job fails
   */
  protected static <T> T call(Object what, Job<T> job) throws PolicyManagerException
  {
    try {
      return job.run();
    } catch (PolicyManagerException e) {
      throw e;
    } catch (Exception e) {
      throw new PolicyManagerException("WSM-02142", new Object[] { what, e.getMessage() }, e);
    }
  }

  /** A job of the beans that gives nothing. */
  protected interface Task
  {
    void run() throws Exception;
  }

  /** Runs a job of the beans; see {@link #call}. */
  protected static void run(Object what, Task task) throws PolicyManagerException
  {
    call(what, () -> {
      task.run();
      return null;
    });
  }

  /** Returns a message of the policy manager's bundle. */
  protected static String message(String key, Object... args)
  {
    return CommonUtil.getLocalizedMessage("policymanager", null, key, true, args);
  }

  /**
   * Returns the tip of the document /type/name.
   * @throws PolicyManagerException WSM-02141 if it is not in the repository
   */
  protected String read(String type, String name) throws PolicyManagerException
  {
    String path = "/" + type + "/" + name;
    String text = call(path, () -> documents.retrieveDocuments(path, null).get(path));
    if (text == null) {
      throw new PolicyManagerException("WSM-02141", new Object[] { path });
    }
    return text;
  }

  /** Returns the URIs of the references. */
  protected static List<String> uris(List<? extends IPolicyReference> references)
  {
    List<String> uris = new ArrayList<String>();
    for (IPolicyReference reference : references) {
      uris.add(reference.getURI());
    }
    return uris;
  }

  /** Returns the URIs of the policies attached to the subject: the policies of its usage record. */
  protected List<String> attached(String subject) throws PolicyManagerException
  {
    Map<String, String> used = call(subject, () -> usage.readUsage(subject));
    List<String> uris = new ArrayList<String>();
    for (String expression : used == null ? Collections.<String>emptySet() : used.keySet()) {
      if (expression.startsWith("/" + POLICIES + "/")) {
        uris.add(expression.substring(POLICIES.length() + 2));
      }
    }
    return uris;
  }

  /** Records the policies as the subject's attachment entries, its usage record; none deletes it. */
  protected void attach(String subject, List<String> uris) throws PolicyManagerException
  {
    Map<String, String> expressions = new LinkedHashMap<String, String>();
    for (String uri : uris) {
      expressions.put("/" + POLICIES + "/" + uri, null);
    }
    run(subject, () -> {
      if (uris.isEmpty()) {
        usage.deleteUsage(subject);
      } else {
        usage.writeUsage(subject, expressions, new HashSet<QName>());
      }
    });
  }

  /**
   * Returns why the policies do not fit the subject: those not in the repository; if all are
   * and validate is set, the errors of the rules of policy usage.
   */
  protected List<String> check(String subject, List<String> uris, boolean validate) throws PolicyManagerException
  {
    List<String> errors = new ArrayList<String>();
    for (String uri : uris) {
      try {
        read(POLICIES, uri);
      } catch (PolicyManagerException e) {
        errors.add(e.getMessage());
      }
    }
    if (errors.isEmpty() && validate) {
      List<String> invalid = call(subject, () -> algorithms.validatePolicyUsages(
          Collections.singletonMap(subject, uris))).get(subject);
      errors.addAll(invalid == null ? Collections.<String>emptyList() : invalid);
    }
    return errors;
  }
}
