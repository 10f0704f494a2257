// Stand-in for the platform's ManagerException: keeps only the members this project calls.
package wt.services;

import java.util.*;

public class ManagerException extends wt.util.WTException {
}
