// Stand-in for the platform's AbstractTranslatorCommand: keeps only the members this project calls.
package com.lorlevik.core.command.common.bean;

import java.util.*;

public interface AbstractTranslatorCommand {
   wt.fc.Persistable getPersistable();
}
