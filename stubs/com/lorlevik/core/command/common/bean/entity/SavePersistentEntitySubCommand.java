// Stand-in for the platform's SavePersistentEntitySubCommand: one step of saving a batch of type
// instances. The batch holds the entries, which are handled, the current index, and the merged
// result; execute() hands every entry not yet handled, in order, to the delegate registered for
// this command class (SaveUsesSubCommandDelegate for usage links) and returns this command.
package com.lorlevik.core.command.common.bean.entity;

import java.util.Locale;
import java.util.Map;

import com.lorlevik.core.command.common.Command;
import com.lorlevik.core.command.common.delegate.CommandDelegateUtility;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;
import com.lorlevik.core.meta.type.common.TypeInstance;
import com.lorlevik.core.meta.type.server.TypeInstanceUtility;

public class SavePersistentEntitySubCommand implements Command {
   private final TypeInstance[] entries;
   private final boolean[] handled;
   private int currentIndex;
   private TypeInstance result;
   private Locale locale = Locale.getDefault();

   public SavePersistentEntitySubCommand(TypeInstance[] entries) {
      this.entries = entries.clone();
      this.handled = new boolean[entries.length];
   }

   public Object execute() {
      for (int i = 0; i < entries.length; i++) {
         if (!handled[i]) {
            currentIndex = i;
            CommandDelegateUtility.execute(this);
         }
      }
      return this;
   }

   public TypeInstance getSource() {
      return entries[currentIndex];
   }

   public int getCurrentIndex() {
      return currentIndex;
   }

   public void setCurrentIndex(int index) {
      currentIndex = index;
   }

   public int size() {
      return entries.length;
   }

   public boolean isHandled(int index) {
      return index >= 0 && index < handled.length && handled[index];
   }

   public void makeHandled(int index) {
      handled[index] = true;
   }

   public TypeInstance getTypeInstance(int index) {
      return index >= 0 && index < entries.length ? entries[index] : null;
   }

   /** The index of the entry whose identifier is equivalent to the one given; -1 if none. */
   public int getIndex(TypeInstanceIdentifier identifier) {
      for (int i = 0; i < entries.length; i++) {
         if (entries[i] != null && entries[i].getIdentifier().isEquivalentTypeInstanceIdentifier(identifier)) {
            return i;
         }
      }
      return -1;
   }

   /** Saves the entry and puts the saved instance (on the stored identifier) in its place. */
   public TypeInstance persist(TypeInstance entry) {
      TypeInstance saved;
      try {
         saved = TypeInstanceUtility.save(entry);
      } catch (wt.util.WTException e) {
         throw new wt.util.WTRuntimeException(e);
      }
      for (int i = 0; i < entries.length; i++) {
         if (entries[i] == entry) {
            entries[i] = saved;
         }
      }
      return saved;
   }

   /** Applies the entry's identifier replacements to every other entry of the batch. */
   public void processReplacements(TypeInstance entry, int index) {
      for (Object replacement : entry.getReplacements().entrySet()) {
         Map.Entry pair = (Map.Entry) replacement;
         for (int i = 0; i < entries.length; i++) {
            if (i != index && entries[i] != null && pair.getValue() != null) {
               entries[i].addReplacement((TypeInstanceIdentifier) pair.getKey(), (TypeInstanceIdentifier) pair.getValue());
            }
         }
      }
   }

   /** Merges the handled entry into the result and keeps it as the entry at its index. */
   public void mergeResult(TypeInstance entry, int index) {
      entries[index] = entry;
      if (result == null) {
         result = (TypeInstance) entry.clone();
      } else {
         result.merge(entry);
      }
   }

   public TypeInstance getResult() {
      return result;
   }

   public void setResult(TypeInstance result) {
      this.result = result;
   }

   public Object getFeedbackSpec() {
      return null;
   }

   public Locale getLocale() {
      return locale;
   }
}
