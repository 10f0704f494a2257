package com.lorlevik.windchill.associativity;

import java.util.*;

public interface AssociativePath {
}
