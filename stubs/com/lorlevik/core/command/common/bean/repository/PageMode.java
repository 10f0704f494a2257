// Stand-in for the platform's PageMode: keeps only the members this project calls.
package com.lorlevik.core.command.common.bean.repository;

import java.util.*;

public class PageMode {
   public static PageMode NONE = new PageMode();
}
