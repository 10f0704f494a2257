// Stand-in for the platform's DomainAdministered: keeps only the members this project calls.
package wt.admin;

import java.util.*;

public interface DomainAdministered {
   Object getDomainRef();
   void setDomainRef(Object a0);
}
