/*
 * Serializable bean with no fields; everything comes from Base.
 */
package net.prilalio.posonline4s.bean;

public class AdvInfo extends Base {

	private static final long serialVersionUID = 1L;
}
