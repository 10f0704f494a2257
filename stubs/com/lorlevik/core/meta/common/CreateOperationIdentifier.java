// Stand-in for the platform's CreateOperationIdentifier: keeps only the members this project calls.
package com.lorlevik.core.meta.common;

import java.util.*;

public class CreateOperationIdentifier {
}
