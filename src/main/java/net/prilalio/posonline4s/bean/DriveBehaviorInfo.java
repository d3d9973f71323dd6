/*
 * Empty Serializable bean holding only its serial version id.
 */
package net.prilalio.posonline4s.bean;

import java.io.Serializable;

public class DriveBehaviorInfo implements Serializable {

	private static final long serialVersionUID = 1L;
}
