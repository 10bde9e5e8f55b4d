/*
 * Lists discovered domains and the hosts of one domain for a selection page. execute reads the
 * DOMAIN_NAME parameter and falls back to the first domain row when the parameter is absent. It
 * then queries the hosts of that domain and puts both table models into request attributes.
 */
package com.adventnet.sd.pm.webclient.system.action;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.idioms.tablenavigator.TableNavigatorModel;
import com.adventnet.sd.pm.webclient.common.ClientCommonUtil;

import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ListHostsAction extends Action {
	
	private static Logger logger = Logger.getLogger(ListHostsAction.class.getName());
	
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
	
		String domainName = request.getParameter("DOMAIN_NAME");
		TableNavigatorModel domainList = getDomainList();
		// Column 0 of getDomainList's model is NAME, so the first row's first cell is a domain
		// name. When the parameter is given, it is used as is.
		if (domainName == null && domainList != null && domainList.getValueAt(0,0) != null) {
			domainName = (String) domainList.getValueAt(0,0);
		}
		// If no domain name is found, domainName stays null and is still passed to getHostList as
		// the criteria value.
		TableNavigatorModel hostList = getHostList(domainName);
		logger.info("Domain List:"+domainList);
		logger.info("hostList:"+hostList);
		request.setAttribute("DomainList",domainList);
		request.setAttribute("hostList", hostList);
		return mapping.findForward("success");
	}
	
	public TableNavigatorModel getHostList(String domainname) {
		SelectQuery sq = new SelectQueryImpl(new Table("DiscoveredHosts"));
		// Hosts are linked to their domain through the shared DID column, so the filter below can
		// match on the domain's NAME rather than on a host column.
		Join join1 = new Join("DiscoveredHosts", "DiscoveredDomains", new String[] {"DID"}, new String[]{"DID"}, 2);
		sq.addJoin(join1);
		sq.addSelectColumn(new Column("DiscoveredHosts","NAME"));
		sq.addSelectColumn(new Column("DiscoveredHosts","DID"));
		Criteria crt = new Criteria(new Column("DiscoveredDomains", "NAME"), domainname, 0);
		sq.setCriteria(crt);
		return ClientCommonUtil.getTableModel(sq);
	}
	
	public TableNavigatorModel getDomainList() {
		SelectQuery sq = new SelectQueryImpl(new Table("DiscoveredDomains"));
		sq.addSelectColumn(new Column("DiscoveredDomains", "NAME"));
		sq.addSelectColumn(new Column("DiscoveredDomains", "DID"));
		return ClientCommonUtil.getTableModel(sq);
	}
}
