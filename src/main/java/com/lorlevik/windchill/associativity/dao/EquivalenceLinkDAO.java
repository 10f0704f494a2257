package com.lorlevik.windchill.associativity.dao;

import java.util.*;

public interface EquivalenceLinkDAO {
   void setNewEquivalenceId(wt.associativity.EquivalenceLink a0);
   void setEquivalenceId(wt.associativity.EquivalenceLink a0, Object a1);
}
