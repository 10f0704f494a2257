package com.lorlevik.core.foundation.associativity.common.ge;

/**
 * This is a constants class for GE node property constants required for exchanging 
 * information between Web GUI Gp Client and Server.
 */
public class GEHelper
{
	/**
	 * OPTION_KEY and ACTIVE_ASSEMBLIES are not final, so any code can reassign them for every user
	 * of this class.
	 */
	public static String OPTION_KEY = "option";
    public static final String SEPERATOR_STR = "-||-";
    public static final String HAS_DEFAULT = "hasDefault";
    public static String ACTIVE_ASSEMBLIES = "active_assemblies";
}
