/*
 * Exposes the upgrade manager bean as an MBean. The constructor installs the EjbUtil action
 * executor, and getLocale prefers the injected JMXSupport's locale. getCreator first tries the
 * authenticated user and then the current Subject's user principal.
 */
package oracle.wsm.policymanager.bean.mbean.impl;

import java.security.Principal;
import java.util.Locale;
import java.util.Set;

import javax.security.auth.Subject;

import oracle.as.jmx.framework.annotations.Inject;
import oracle.as.jmx.framework.services.JMXSupport;
import oracle.security.jps.util.SubjectUtil;
import oracle.wsm.policymanager.bean.UpgradeManagerBean;
import oracle.wsm.policymanager.bean.ejb.impl.EjbUtil;
import oracle.wsm.policymanager.bean.mbean.IUpgradeManagerMBean;

public class UpgradeManagerMBean extends UpgradeManagerBean implements IUpgradeManagerMBean
{
	private JMXSupport jmxSupport = null;

	public UpgradeManagerMBean()
	{
		super.setActionExecutor(EjbUtil.getActionExecutorForCSFKey());
	}

	/**
	 * Returns null in three cases: no current subject, an empty principal set, or a subject
	 * without a user principal. In every other case the result is a name.
	 */
	protected String getCreator()
	{
		String userName = getAuthenticatedUser();

		if (null != userName)
		{
			return userName;
		}

		String userDetails = null;
		Subject subject = SubjectUtil.getCurrentSubject();

		if (subject == null)
		{
			return null;
		}

		Set<Principal> principals = subject.getPrincipals();

		if (principals != null && !principals.isEmpty())
		{
			Principal userPrincipal = SubjectUtil.getUserPrincipal(subject);

			if (userPrincipal == null)
			{
				return null;
			}

			userDetails = userPrincipal.getName();
		}

		return userDetails;
	}

	@Override
	protected Locale getLocale()
	{
		// Stays on the superclass locale until setJMXSupport has supplied a non-null JMXSupport.
		if (jmxSupport != null)
		{
			return jmxSupport.getLocale();
		}

		return super.getLocale();
	}

	@Inject()
	public void setJMXSupport(JMXSupport jmxSupport)
	{
		this.jmxSupport = jmxSupport;
	}
}
