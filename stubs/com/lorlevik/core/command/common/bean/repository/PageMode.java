// Stand-in for the platform's PageMode: how a find command pages its results (the stand-in
// always returns all of them).
package com.lorlevik.core.command.common.bean.repository;

public class PageMode implements java.io.Serializable {
   public static final PageMode NONE = new PageMode();
}
