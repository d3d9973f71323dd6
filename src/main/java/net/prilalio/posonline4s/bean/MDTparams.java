/*
 * Bean without fields, Serializable through Base.
 */
package net.prilalio.posonline4s.bean;

public class MDTparams extends Base {

	private static final long serialVersionUID = 1L;
}
