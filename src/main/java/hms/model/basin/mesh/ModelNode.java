package hms.model.basin.mesh;

/**
 * A node attached to a 2D model component: made with its component, it is added to the
 * component's children and stays there until detached.
 */
public class ModelNode {
	private BasinComponent component;

	public ModelNode(BasinComponent component) {
		this.component = component;
		if (component != null) {
			component.attachNode(this);
		}
	}

	/** The component this node is attached to; null once detached. */
	public BasinComponent getComponent() {
		return component;
	}

	/** Takes this node off its component; later calls do nothing. */
	public void detach() {
		BasinComponent c = component;
		component = null;
		if (c != null) {
			c.detachNode(this);
		}
	}
}
