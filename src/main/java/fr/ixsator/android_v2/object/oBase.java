package fr.ixsator.android_v2.object;

import java.io.Serializable;

/**
 * Common parent of the stored models that are passed between screens.
 */
public abstract class oBase implements Serializable
{
	private static final long serialVersionUID = 2419937503361524711L;
}
