// Stand-in for the maker's web tree node renderer: given a tree node, answers what the tree view shows for it.
package com.adventnet.webclient.components.tree;

import com.adventnet.webclient.ClientException;

import java.util.Properties;

import javax.swing.tree.TreeNode;

public interface TreeNodeRenderer
{
	void setTreeNode(TreeNode treeNode) throws ClientException;

	String getID();

	String getDisplayName();

	String getActionLink();

	String getImageIcon();

	String getTarget();

	Properties getNodeProperties();
}
