/*
 * Tree node used by the project explorer, holding a TreeNodeData user object whose label and
 * NodeEvent flags drive its behaviour. Nodes order by label text through the NameSorter
 * comparator, so sorted siblings follow that comparator. A set of predicates sorts nodes into
 * roles by testing NodeEvent flags. isEditable, isContainer, isSpecialEntry and getOwnerName build
 * on those predicates, so changing one predicate's flags changes them too. setUserObject turns an
 * edited String into a relabelled TreeNodeData. createDataFlavor supplies a JVM-local flavor for
 * moving nodes by drag and drop.
 */
package hms.gui.explorer;

import hms.TreeNodeData;
import hms.NodeEvent;
import hms.model.data.NameSorter;

import java.awt.datatransfer.DataFlavor;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Comparable is raw, so compareTo accepts any Object and casts it.
 */
public class ProjectListTreeNode extends DefaultMutableTreeNode implements
		Comparable
{
	/**
	 * Nodes built this way always allow children.
	 */
	ProjectListTreeNode(Object userObject)
	{
		super(userObject, true);
	}



	ProjectListTreeNode(Object userObject, boolean allowsChildren)
	{
		super(userObject, allowsChildren);
	}


	// An edited String becomes the label of a copy of the current node data.
	public void setUserObject(Object o)
	{
		if (o instanceof TreeNodeData)
			super.setUserObject(o);
		else if (o instanceof String)
		{
			// This path needs the current user object to be TreeNodeData, or the cast throws
			// ClassCastException. A new TreeNodeData built from the current one receives the text,
			// and then replaces the current one as the user object.
			TreeNodeData currentUO = (TreeNodeData)getUserObject();
			TreeNodeData newuo = new TreeNodeData(currentUO);
			newuo.getLabel().setText((String)o);
			super.setUserObject(newuo);
		}
		else
			super.setUserObject(o);
	}

	/**
	 * Both nodes must hold TreeNodeData; any other user object throws ClassCastException. The
	 * comparator, not plain String order, decides the result.
	 */
	public int compareByName(ProjectListTreeNode oc) throws ClassCastException
	{
		String thisName =
			((TreeNodeData)getUserObject()).getLabel().getText();

		String targetName =
			((TreeNodeData)oc.getUserObject()).getLabel().getText();

		return NameSorter.getComparator().compare(thisName, targetName);

	}

	public int compareTo(Object o)
	{
		// Comparing with anything but a ProjectListTreeNode throws ClassCastException.
		return compareByName((ProjectListTreeNode)o);
	}

	public boolean isEditable()
	{
		// The first role test that matches decides; a node whose user object is not TreeNodeData
		// is never editable. The flag list here differs from isDataSet's. A node carrying only
		// EVENT_36 counts as a data set but is not editable, while EVENT_9, EVENT_27 and EVENT_1
		// make a node editable without making it a data set.
		boolean retval = false;

		if (isCategory())
		{
			retval = true;
		}
		else if (isGroupHeader())
		{
			retval = true;
		}
		else if (isModelItem())
		{
			retval = true;
		}
		else if (isOutputItem())
		{
			retval = true;
		}
		else
		{
			Object tmpuo = getUserObject();
			if (tmpuo instanceof TreeNodeData)
			{
				NodeEvent e = ((TreeNodeData)tmpuo).getEvent();

				if (e.includes(NodeEvent.EVENT_3))
					retval = true;
				else if (e.includes(NodeEvent.EVENT_4))
					retval = true;
				else if (e.includes(NodeEvent.EVENT_5))
					retval = true;
				else if (e.includes(NodeEvent.EVENT_6))
					retval = true;
				else if (e.includes(NodeEvent.EVENT_7))
					retval = true;
				else if (e.includes(NodeEvent.EVENT_8))
					retval = true;
				else if (e.includes(NodeEvent.EVENT_9))
					retval = true;
				else if (e.includes(NodeEvent.EVENT_10))
					retval = true;
				else if (e.includes(NodeEvent.EVENT_11))
					retval = true;
				else if (e.includes(NodeEvent.EVENT_12))
					retval = true;
				else if (e.includes(NodeEvent.EVENT_13))
					retval = true;
				else if (e.includes(NodeEvent.EVENT_14))
					retval = true;
				else if (e.includes(NodeEvent.EVENT_15))
					retval = true;
				else if (e.includes(NodeEvent.EVENT_16))
					retval = true;
				else if (e.includes(NodeEvent.EVENT_17))
					retval = true;
				else if (e.includes(NodeEvent.EVENT_18))
					retval = true;
				else if (e.includes(NodeEvent.EVENT_19))
					retval = true;
				else if (e.includes(NodeEvent.EVENT_20))
					retval = true;
				else if (e.includes(NodeEvent.EVENT_21))
					retval = true;
				else if (e.includes(NodeEvent.EVENT_22))
					retval = true;
				else if (e.includes(NodeEvent.EVENT_23))
					retval = true;
				else if (e.includes(NodeEvent.EVENT_24))
					retval = true;
				else if (e.includes(NodeEvent.EVENT_25))
					retval = true;
				else if (e.includes(NodeEvent.EVENT_26))
					retval = true;
				else if (e.includes(NodeEvent.EVENT_27))
					retval = true;
				else if (e.includes(NodeEvent.EVENT_28))
					retval = true;
				else if (e.includes(NodeEvent.EVENT_1))
					retval = true;
			}
		}

		return retval;
	}

	public boolean isCategory()
	{
		// EVENT_29 to EVENT_33 all count. That takes in the flags tested alone by isCollection
		// (30), isCollectionGroup (31), isSubGroup (32) and isDefaultItem (33).
		boolean retval = false;
		Object o = getUserObject();
		if (o instanceof TreeNodeData)
		{
			NodeEvent e = ((TreeNodeData)o).getEvent();
			if (e.includes(NodeEvent.EVENT_29))
				retval = true;
			else if (e.includes(NodeEvent.EVENT_30))
				retval = true;
			else if (e.includes(NodeEvent.EVENT_31))
				retval = true;
			else if (e.includes(NodeEvent.EVENT_32))
				retval = true;
			else if (e.includes(NodeEvent.EVENT_33))
				retval = true;
		}
		return retval;
	}

	public boolean isGroupHeader()
	{
		// This joins the flags of isRootItem (34), isFolderItem (35) and isScopeNode (2).
		boolean retval = false;
		Object o = getUserObject();
		if (o instanceof TreeNodeData)
		{
			NodeEvent e = ((TreeNodeData)o).getEvent();
			if (e.includes(NodeEvent.EVENT_34))
				retval = true;
			else if (e.includes(NodeEvent.EVENT_35))
				retval = true;
			else if (e.includes(NodeEvent.EVENT_2))
				retval = true;
		}
		return retval;
	}

	/**
	 * A collection node returns its own label. A container node returns the label of its nearest
	 * ancestor carrying EVENT_30. For example, a data set inside collection "A" yields "A". Any
	 * other node, or a container with no such ancestor below the root, yields an empty string.
	 */
	public static String getOwnerName(ProjectListTreeNode collectionNode)
	{
		String rv = "";
		ProjectListTreeNode par;

		if (collectionNode.isCollection())
		{
			rv = ((TreeNodeData)collectionNode.getUserObject()).getLabel().
				getText();
		}
		else if (collectionNode.isContainer())
		{
			ProjectListTreeNode p = collectionNode;

			// The walk tests parents, not the starting node, and stops at the root; each ancestor
			// must hold TreeNodeData or the cast throws.
			while (! p.isRoot())
			{
				par = (ProjectListTreeNode) p.getParent();
				TreeNodeData uo = (TreeNodeData) par.getUserObject();
				if (uo.getEvent().includes(NodeEvent.EVENT_30))
				{
					rv = uo.getLabel().getText();
					break;
				}
				p = par;
			}
		}

		return rv;
	}

	public boolean isDataSet()
	{
		// Any one of these flags is enough; the order of the tests does not change the result.
		boolean retval = false;
		Object object = getUserObject();

		if (object instanceof TreeNodeData)
		{
			NodeEvent event = ((TreeNodeData)object).getEvent();

			if (event.includes(NodeEvent.EVENT_14))
				retval = true;
			else if (event.includes(NodeEvent.EVENT_15))
				retval = true;
			else if (event.includes(NodeEvent.EVENT_28))
				retval = true;
			else if (event.includes(NodeEvent.EVENT_3))
				retval = true;
			else if (event.includes(NodeEvent.EVENT_10))
				retval = true;
			else if (event.includes(NodeEvent.EVENT_36))
				retval = true;
			else if (event.includes(NodeEvent.EVENT_4))
				retval = true;
			else if (event.includes(NodeEvent.EVENT_6))
				retval = true;
			else if (event.includes(NodeEvent.EVENT_5))
				retval = true;
			else if (event.includes(NodeEvent.EVENT_7))
				retval = true;
			else if (event.includes(NodeEvent.EVENT_8))
				retval = true;
			else if (event.includes(NodeEvent.EVENT_25))
				retval = true;
			else if (event.includes(NodeEvent.EVENT_18))
				retval = true;
			else if (event.includes(NodeEvent.EVENT_16))
				retval = true;
			else if (event.includes(NodeEvent.EVENT_17))
				retval = true;
			else if (event.includes(NodeEvent.EVENT_20))
				retval = true;
			else if (event.includes(NodeEvent.EVENT_19))
				retval = true;
			else if (event.includes(NodeEvent.EVENT_21))
				retval = true;
			else if (event.includes(NodeEvent.EVENT_24))
				retval = true;
			else if (event.includes(NodeEvent.EVENT_22))
				retval = true;
			else if (event.includes(NodeEvent.EVENT_23))
				retval = true;
			else if (event.includes(NodeEvent.EVENT_26))
				retval = true;
			else if (event.includes(NodeEvent.EVENT_11))
				retval = true;
			else if (event.includes(NodeEvent.EVENT_13))
				retval = true;
			else if (event.includes(NodeEvent.EVENT_12))
				retval = true;
		}

		return retval;
	}

	public boolean isContainer()
	{
		// A node counts as a container when it is a collection, a model item or a data set, so it
		// counts as one whenever any of those tests holds.
		boolean retval = false;

		if (isCollection())
			retval = true;
		else if (isModelItem())
			retval = true;
		else if (isDataSet())
			retval = true;

		return retval;
	}

	public boolean isCollection()
	{
		boolean retval = false;
		Object o = getUserObject();
		if (o instanceof TreeNodeData)
		{
			NodeEvent e = ((TreeNodeData)o).getEvent();
			if (e.includes(NodeEvent.EVENT_30))
				retval = true;
		}
		return retval;
	}

	public boolean isModelItem()
	{
		// EVENT_37 to EVENT_43 mark model items; any one of them is enough.
		boolean retval = false;
		Object object = getUserObject();

		if (object instanceof TreeNodeData)
		{
			NodeEvent event = ((TreeNodeData)object).getEvent();

			if (event.includes(NodeEvent.EVENT_37))
				retval = true;
			else if (event.includes(NodeEvent.EVENT_38))
				retval = true;
			else if (event.includes(NodeEvent.EVENT_39))
				retval = true;
			else if (event.includes(NodeEvent.EVENT_40))
				retval = true;
			else if (event.includes(NodeEvent.EVENT_41))
				retval = true;
			else if (event.includes(NodeEvent.EVENT_42))
				retval = true;
			else if (event.includes(NodeEvent.EVENT_43))
				retval = true;
		}
		return retval;
	}

	public boolean isSpecialEntry()
	{
		// Subgroups and output items are the two kinds this groups together.
		boolean retval = false;

		if (isSubGroup())
			retval = true;
		else if (isOutputItem())
			retval = true;

		return retval;
	}

	public boolean isSubGroup()
	{
		boolean retval = false;
		Object object = getUserObject();

		if (object instanceof TreeNodeData)
		{
			NodeEvent event = ((TreeNodeData)object).getEvent();

			if (event.includes(NodeEvent.EVENT_32))
				retval = true;
		}

		return retval;
	}

	public boolean isOutputItem()
	{
		// EVENT_44 to EVENT_58 mark output items; any one of them is enough.
		boolean retval = false;
		Object object = getUserObject();

		if (object instanceof TreeNodeData)
		{
			NodeEvent event = ((TreeNodeData)object).getEvent();
			if (event.includes(NodeEvent.EVENT_44))
				retval = true;
			else if (event.includes(NodeEvent.EVENT_45))
				retval = true;
			else if (event.includes(NodeEvent.EVENT_46))
				retval = true;
			else if (event.includes(NodeEvent.EVENT_47))
				retval = true;
			else if (event.includes(NodeEvent.EVENT_48))
				retval = true;
			else if (event.includes(NodeEvent.EVENT_49))
				retval = true;
			else if (event.includes(NodeEvent.EVENT_50))
				retval = true;
			else if (event.includes(NodeEvent.EVENT_51))
				retval = true;
			else if (event.includes(NodeEvent.EVENT_52))
				retval = true;
			else if (event.includes(NodeEvent.EVENT_53))
				retval = true;
			else if (event.includes(NodeEvent.EVENT_54))
				retval = true;
			else if (event.includes(NodeEvent.EVENT_55))
				retval = true;
			else if (event.includes(NodeEvent.EVENT_56))
				retval = true;
			else if (event.includes(NodeEvent.EVENT_57))
				retval = true;
			else if (event.includes(NodeEvent.EVENT_58))
				retval = true;
		}
		return retval;
	}

	public boolean isCollectionGroup()
	{
		boolean retval = false;
		Object o = getUserObject();
		if (o instanceof TreeNodeData)
		{
			NodeEvent e = ((TreeNodeData)o).getEvent();
			if (e.includes(NodeEvent.EVENT_31))
				retval = true;
		}
		return retval;
	}

	public boolean isScopeNode()
	{
		boolean retval = false;
		Object o = getUserObject();
		if (o instanceof TreeNodeData)
		{
			NodeEvent e = ((TreeNodeData)o).getEvent();
			if (e.includes(NodeEvent.EVENT_2))
				retval = true;
		}
		return retval;
	}

	public boolean isFolderItem()
	{
		boolean retval = false;
		Object o = getUserObject();
		if (o instanceof TreeNodeData)
		{
			NodeEvent oe = ((TreeNodeData)o).getEvent();
			if (oe.includes(NodeEvent.EVENT_35))
				retval = true;
		}
		return retval;
	}

	public boolean isRootItem()
	{
		boolean retval = false;
		Object o = getUserObject();
		if (o instanceof TreeNodeData)
		{
			NodeEvent oe = ((TreeNodeData)o).getEvent();
			if (oe.includes(NodeEvent.EVENT_34))
				retval = true;
		}
		return retval;
	}

	public boolean isDefaultItem()
	{
		boolean retval = false;
		Object o = getUserObject();
		if (o instanceof TreeNodeData)
		{
			NodeEvent oe = ((TreeNodeData)o).getEvent();
			if (oe.includes(NodeEvent.EVENT_33))
				retval = true;
		}
		return retval;
	}

	//static method that creates the DataFlavor.
	public static DataFlavor createDataFlavor()
	{
		// The JVM-local object reference type names this class, so a transfer in this flavor
		// carries the node object itself within the running JVM.
		String mimeType = "application/x-java-jvm-local-objectref;class=hms.gui.explorer.ProjectListTreeNode";
		DataFlavor df = null;
		try
		{
			// The constructor loads the named class and throws ClassNotFoundException if it
			// cannot. Here that only prints a message and returns null, so callers must handle a
			// null flavor.
			df = new DataFlavor(mimeType);
		}
		catch (ClassNotFoundException e)
		{
			System.out.println("Could Not Create ProjectListTreeNode Data Flavor");
		}
		return df;
	}
}
