package com.adventnet.sd.pm.webclient.groups.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adventnet.idioms.tablenavigator.TableNavigatorModel;
import com.adventnet.sd.pm.webclient.TestDatabase;
import com.adventnet.sd.pm.webclient.system.action.AddDeviceToGroupAction;
import com.adventnet.sd.pm.webclient.system.action.GetSystemConfigurationAction;
import com.adventnet.sd.pm.webclient.system.action.SystemConfigurationAction;
import com.adventnet.sd.pm.webclient.system.action.SystemListAction;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The system and custom group jobs as the web client runs them: actions called with the request the pages send.
 */
public class SystemGroupJobsTest
{
	@BeforeClass
	public static void twoSystems() throws Exception
	{
		TestDatabase.sql("INSERT IGNORE INTO Product (PRODUCTID, NAME, VERSION) VALUES (9101, 'Windows XP', '5.1')",
				"INSERT IGNORE INTO DeviceInfo (DEVICEID, NAME, DISPLAYNAME, TYPE, MODE, OSID, LANGUAGEID, PORT) VALUES "
				+ "(9001, 'tg-one', 'One', 'Windows', 'Remote', 9101, 1033, 139), (9002, 'tg-two', 'Two', 'Windows', 'Remote', 9101, 1033, 139)");
	}

	/** Runs the action as the given user (admin has role SDPMAdmin) with the given parameters; answers the forward name. */
	private static String run(Action action, String viewName, boolean admin, Map attrs, String[] params) throws Exception
	{
		final Map p = new HashMap();
		for (int i = 0; i < params.length; i += 2) {
			String[] old = (String[]) p.get(params[i]);
			String[] v = old == null ? new String[1] : new String[old.length + 1];
			if (old != null) System.arraycopy(old, 0, v, 0, old.length);
			v[v.length - 1] = params[i + 1];
			p.put(params[i], v);
		}
		final Map a = attrs;
		final String user = admin ? "admin" : "guest";
		HttpServletRequest req = (HttpServletRequest) Proxy.newProxyInstance(SystemGroupJobsTest.class.getClassLoader(),
				new Class[] {HttpServletRequest.class}, new InvocationHandler() {
			public Object invoke(Object proxy, Method m, Object[] args)
			{
				String n = m.getName();
				if (n.equals("getParameter")) return p.get(args[0]) == null ? null : ((String[]) p.get(args[0]))[0];
				if (n.equals("getParameterValues")) return p.get(args[0]);
				if (n.equals("getAttribute")) return a.get(args[0]);
				if (n.equals("setAttribute")) return a.put(args[0], args[1]);
				if (n.equals("isUserInRole")) return Boolean.valueOf(user.equals("admin") && "SDPMAdmin".equals(args[0]));
				if (n.equals("getRemoteUser")) return user;
				throw new UnsupportedOperationException(n);
			}
		});
		ActionMapping mapping = new ActionMapping() {
			public ActionForward findForward(String name)
			{
				return new ActionForward(name, "/" + name, false);
			}
		};
		mapping.setParameter("viewName=" + viewName);
		return action.execute(mapping, null, req, null).getName();
	}

	@Test
	public void groupMadeWithSystemsIsListedAndShowsThem() throws Exception
	{
		String name = "tg" + System.currentTimeMillis();
		String[] add = {"deviceList", "9001,9002", "radiobutton", "newGroup", "groupName", name, "groupDesc", "try"};
		assertEquals("authorizationerror", run(new AddToGroupAction(), null, false, new HashMap(), add));
		assertEquals("success", run(new AddToGroupAction(), null, true, new HashMap(), add));

		Map attrs = new HashMap();
		assertEquals("success", run(new GetGroupListAction(), "GetGroupList", true, attrs,
				new String[] {"operation", "search", "select", "GROUP_NAME", "textCriteria", name}));
		TableNavigatorModel groups = (TableNavigatorModel) attrs.get("CustomGroupTableModel");
		assertEquals(1, groups.getRowCount());
		assertEquals(name, groups.getValueAt(0, 1));

		attrs = new HashMap();
		assertEquals("success", run(new SystemListAction(), "SystemList", true, attrs,
				new String[] {"groupname", name, "colName", "SystemName", "sortType", "descending"}));
		TableNavigatorModel systems = (TableNavigatorModel) attrs.get("userdata");
		assertEquals(2, systems.getTotalRecordsCount());
		assertEquals("tg-two", systems.getValueAt(0, 2));
		assertTrue(systems.getValueAt(1, systems.getColumnCount() - 1).toString().indexOf(name) >= 0);

		// a new group needs a name, and so does an edited one
		assertEquals("failure", run(new AddToGroupAction(), null, true, new HashMap(),
				new String[] {"deviceList", "9001", "radiobutton", "newGroup", "groupName", " ", "groupDesc", ""}));
		assertEquals("failure", run(new CreateGroupAction(), null, true, new HashMap(),
				new String[] {"action", "EditGroupSubmit", "gid", groups.getValueAt(0, 0).toString(), "groupName", " ", "groupDescription", ""}));
	}

	@Test
	public void addingToAGroupWithNoSystemTickedIsAnswered() throws Exception
	{
		Map attrs = new HashMap();
		assertEquals("success", run(new AddToGroupListAction(), null, true, attrs, new String[0]));
		assertEquals("", attrs.get("deviceList"));
		assertEquals("failure", run(new AddDeviceToGroupAction(), null, true, new HashMap(), new String[] {"groupname", "Windows"}));
	}

	@Test
	public void agentsAreMovedByTheAdministratorOnlyAndOnlyToAGroupThatExists() throws Exception
	{
		TestDatabase.sql("INSERT IGNORE INTO AgentGroup (GROUPID, GROUPNAME) VALUES (9101, 'ag-src'), (9102, 'ag-dest')",
				"INSERT IGNORE INTO AgentInfo (AGENTID, NAME) VALUES (9101, 'ag-one')", "INSERT IGNORE INTO AgentToGroup (AGENTID, GROUPID) VALUES (9101, 9101)");
		String[] move = {"selectGroupSrc", "ag-src", "selectGroupDest", "ag-dest", "mvSubBtn", " OK ", "selectAgentDestHd", "ag-one"};
		assertEquals("authorizationerror", run(new GetAgentListForGroupAction(), null, false, new HashMap(), move));
		assertEquals("success", run(new GetAgentListForGroupAction(), null, true, new HashMap(), move));
		Map attrs = new HashMap();
		assertEquals("success", run(new GetAgentListForGroupAction(), null, true, attrs, new String[] {"selectGroupDest", "ag-dest"}));
		assertEquals(new Integer(1), attrs.get("DestAgentVecSize"));
		move[3] = "ag-none";
		assertEquals("generalerror", run(new GetAgentListForGroupAction(), null, true, new HashMap(), move));
	}

	@Test
	public void systemConfigurationChangeIsShownNextTime() throws Exception
	{
		String[] change = {"did", "9002", "displayName", "Renamed", "mode", "Remote", "port", "445", "protocol", "",
				"credmode", "syscred", "userName", "root", "passWord", "secret"};
		assertEquals("authorizationerror", run(new SystemConfigurationAction(), null, false, new HashMap(), change));
		assertEquals("success", run(new SystemConfigurationAction(), null, true, new HashMap(), change));
		Map attrs = new HashMap();
		assertEquals("success", run(new GetSystemConfigurationAction(), null, false, attrs, new String[] {"DEVICEID", "9002"}));
		assertEquals("Renamed", attrs.get("DISPLAYNAME"));
		assertEquals(new Integer(445), attrs.get("PORT"));
		assertEquals("root", attrs.get("USERNAME"));
		assertEquals("dummypassword", attrs.get("PASSWORD"));
	}
}
