package hms.model.basin.clark;

import hms.model.basin.BasinLink;
import hms.model.basin.mesh.TransformMethod;

/**
 * The ModClark transform as the Clark transform sees it: the same time of concentration and
 * storage coefficient (a Clark transform copies them from it), under the ModClark method type.
 */
public class ModClarkTransform extends ClarkTransform
{
	public ModClarkTransform( BasinLink ownerLink )
	{
		super( ownerLink );
	}

	@Override
	public TransformMethod getMethodType()
	{
		return TransformMethod.MOD_CLARK;
	}
}
