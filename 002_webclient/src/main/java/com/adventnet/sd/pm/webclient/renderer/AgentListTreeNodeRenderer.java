/*
 * Turns one node of a device hierarchy tree into the values the web tree component shows for it.
 * setTreeNode must be called first: it reads the node's DataObject and fills the fields that the
 * getters then return. A node holding a DeviceGroup row is shown as a group with no link. A node
 * holding a DeviceInfo row is shown as a device linking by its device id.
 */
package com.adventnet.sd.pm.webclient.renderer;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.tree.HierarchyNode;
import com.adventnet.webclient.ClientException;
import com.adventnet.webclient.components.tree.TreeNodeRenderer;

import java.util.Properties;
import java.util.logging.Logger;

import javax.swing.tree.TreeNode;

public class AgentListTreeNodeRenderer implements TreeNodeRenderer
{
    
    private Logger logger;
    
    private String actionLink;
    private String displayName;
    private String id;
    private String imageIcon;
    private String target;
    private Properties prop;
    
    public AgentListTreeNodeRenderer() {
        this.logger = Logger.getLogger(AgentListTreeNodeRenderer.class.getName());
        this.actionLink = null;
        this.displayName = null;
        this.id = null;
        this.imageIcon = null;
        this.target = null;
        this.prop = null;
    }
    
    /**
     * Returns the value set by the last setTreeNode call: empty for group nodes, "DEVICEID=<id>"
     * for device nodes.
     */
    public String getActionLink() {
        return this.actionLink;
    }
    
    public String getDisplayName() {
        return this.displayName;
    }
    
    public String getID() {
        return this.id;
    }
    
    public String getImageIcon() {
        return this.imageIcon;
    }
    
    public String getTarget() {
        return this.target;
    }
    
    /**
     * Nothing in this class assigns prop after construction, so this returns null.
     */
    public Properties getNodeProperties() {
        return this.prop;
    }
    
    /**
     * The DeviceGroup check comes first, so a node whose DataObject holds both tables is treated
     * as a group. If neither table is present, or any step fails, the fields keep whatever the
     * previous call left in them.
     */
    public void setTreeNode(final TreeNode treeNode) throws ClientException {
        try {
            final HierarchyNode node = (HierarchyNode)treeNode;
            final DataObject dObj = node.getDataObject();
            if (dObj.containsTable("DeviceGroup")) {
                final Row row = dObj.getFirstRow("BaseDeviceMapper");
                final Row row2 = dObj.getFirstRow("DeviceGroup");
                this.id = row.get("NODEID").toString();
                this.actionLink = "";
                this.displayName = (String)row2.get("GROUPNAME");
                this.imageIcon = "";
                this.target = "";
            }
            else if (dObj.containsTable("DeviceInfo")) {
                final Row row3 = dObj.getFirstRow("DeviceInfo");
                final Row row4 = dObj.getFirstRow("DeviceInfoMapper");
                this.id = row4.get("NODEID").toString();
                this.displayName = (String)row3.get("NAME");
                final String osServicePack = (String)row3.get("OSSERVICEPACK");
                final String agentId = row3.get("DEVICEID").toString();
                // For example, a DEVICEID of 42 gives the link parameter "DEVICEID=42".
                this.actionLink = "DEVICEID=" + agentId;
                this.imageIcon = "";
                this.target = "";
            }
        }
        catch (Exception ex) {
            this.logger.info("@@@@@@@@@@ Exception AgentListTreeNodeRenderer.setTreeNode()" + ex);
            ex.printStackTrace();
        }
    }
}
