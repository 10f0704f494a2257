package com.lorlevik.windchill.associativity.bll;

import java.util.*;

public interface AssociativePathManager<T0> {
}
