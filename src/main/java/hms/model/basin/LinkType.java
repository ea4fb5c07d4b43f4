package hms.model.basin;

/**
 * The kind of a link between two element nodes (LinkBase.getLinkType): a pinned link keeps a
 * reach's end joined to the element at its other end (PinnedLink).
 */
public enum LinkType
{
	PINNED
}
