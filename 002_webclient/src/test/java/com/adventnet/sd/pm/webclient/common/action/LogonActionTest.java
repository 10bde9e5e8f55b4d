package com.adventnet.sd.pm.webclient.common.action;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;
import org.junit.Test;

/**
 * Log on as the web client runs it: the logon form posted by the user the container has signed in (admin).
 */
public class LogonActionTest
{
	@Test
	public void logonIsForTheSignedInUserOnlyAndKeepsNoPassword() throws Exception
	{
		Map session = new HashMap();
		assertEquals("failure", logon("guest", "guest", session));
		assertEquals("success", logon("admin", "admin", session));
		assertEquals("[admin]", session.keySet().toString());
	}

	/** Posts the logon form with the given name and password; answers the forward name. */
	private static String logon(final String userName, final String password, final Map session) throws Exception
	{
		final HttpSession s = (HttpSession) Proxy.newProxyInstance(LogonActionTest.class.getClassLoader(),
				new Class[] {HttpSession.class}, new InvocationHandler() {
			public Object invoke(Object proxy, Method m, Object[] args)
			{
				return m.getName().equals("setAttribute") ? session.put(args[0], args[1]) : null;
			}
		});
		HttpServletRequest req = (HttpServletRequest) Proxy.newProxyInstance(LogonActionTest.class.getClassLoader(),
				new Class[] {HttpServletRequest.class}, new InvocationHandler() {
			public Object invoke(Object proxy, Method m, Object[] args)
			{
				return m.getName().equals("getRemoteUser") ? "admin" : m.getName().equals("getSession") ? s : null;
			}
		});
		DynaActionForm form = new DynaActionForm() {
			public Object get(String name)
			{
				return name.equals("username") ? userName : password;
			}
		};
		ActionMapping mapping = new ActionMapping() {
			public ActionForward findForward(String name)
			{
				return new ActionForward(name, "/" + name, false);
			}
		};
		return new LogonAction().execute(mapping, form, req, null).getName();
	}
}
