// Stand-in for the platform's "logical" identifier factory: "WCTYPE|<class>" is a type,
// "[WCTYPE|<class>~]KIND|name[^WCTYPE|T | @WCTYPE|L][~...]" an attribute or association type read
// from that class (or from the name space given). A bare class name is a type too; with a name
// space, a bare name is read from the model, the classes: a role when the type's getter answers a
// stored object ("MBA|name^T"; "xReference" refers to what getX() answers), the links of a link
// class of that name in the type's package whose role takes the type ("MBA|role@L"), else a model
// attribute ("MBA|name").
package com.lorlevik.core.meta.common.impl;

import java.util.ArrayList;
import java.util.List;

import com.lorlevik.core.meta.common.Identifier;
import com.lorlevik.core.meta.common.IdentifierFactory;
import com.lorlevik.core.meta.common.IllegalFormatException;
import com.lorlevik.core.meta.common.TypeIdentifier;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;

public class WCIdentifierFactory implements IdentifierFactory {
   public static final WCIdentifierFactory INSTANCE = new WCIdentifierFactory();

   public Identifier get(String text) throws IllegalFormatException {
      return get(text, (Identifier) null);
   }

   public Identifier get(String text, String nameSpace) throws IllegalFormatException {
      return get(text, nameSpace == null ? null : get(nameSpace));
   }

   public Identifier get(String text, Identifier nameSpace) throws IllegalFormatException {
      if (text == null || text.isEmpty() || text.contains("~~")) {
         throw new IllegalFormatException("cannot read identifier: " + text);
      }
      if (nameSpace == null && text.indexOf('|') < 0 && text.indexOf('~') < 0) {
         return new WCTypeIdentifier(text);
      }
      String[] tokens = text.split("~");
      TypeIdentifier context;
      int first = 0;
      if (tokens[0].startsWith(WCTypeIdentifier.PREFIX) && tokens[0].indexOf('^') < 0 && tokens[0].indexOf('@') < 0) {
         context = readType(tokens[0]);
         first = 1;
      } else if (nameSpace == null || nameSpace instanceof TypeIdentifier) {
         context = (TypeIdentifier) nameSpace;
      } else {
         throw new IllegalFormatException("not a name space: " + nameSpace);
      }
      if (first == tokens.length) {
         return context;
      }
      List<WCAttributeTypeIdentifier.Step> steps = new ArrayList<WCAttributeTypeIdentifier.Step>();
      TypeIdentifier at = context;
      for (int i = first; i < tokens.length; i++) {
         WCAttributeTypeIdentifier.Step step = readStep(tokens[i], text, at);
         steps.add(step);
         at = step.tail;
      }
      for (int i = 0; i < steps.size() - 1; i++) {
         if (!steps.get(i).isAssociation()) {
            throw new IllegalFormatException("only an association can be followed: " + text);
         }
      }
      return WCAttributeTypeIdentifier.of(context, steps);
   }

   private static WCTypeIdentifier readType(String token) throws IllegalFormatException {
      if (!token.startsWith(WCTypeIdentifier.PREFIX) || token.length() == WCTypeIdentifier.PREFIX.length()) {
         throw new IllegalFormatException("not a type: " + token);
      }
      return new WCTypeIdentifier(token);
   }

   private static WCAttributeTypeIdentifier.Step readStep(String token, String text, TypeIdentifier on) throws IllegalFormatException {
      int bar = token.indexOf('|');
      if (bar < 0 && !token.isEmpty()) {
         WCAttributeTypeIdentifier.Step role = modelRole(token, on);
         if (role != null) {
            return role;
         }
         token = "MBA|" + token;
         bar = 3;
      }
      if (bar <= 0 || bar == token.length() - 1) {
         throw new IllegalFormatException("cannot read attribute '" + token + "' in " + text);
      }
      String kind = token.substring(0, bar);
      String rest = token.substring(bar + 1);
      int forward = rest.indexOf('^');
      int inverse = rest.indexOf('@');
      int at = forward >= 0 ? forward : inverse;
      if (at < 0) {
         return new WCAttributeTypeIdentifier.Step(kind, rest, (char) 0, null);
      }
      return new WCAttributeTypeIdentifier.Step(kind, rest.substring(0, at), rest.charAt(at), readType(rest.substring(at + 1)));
   }

   /** The role a bare name stands for on the type, read from its class; null for a plain attribute. */
   private static WCAttributeTypeIdentifier.Step modelRole(String name, TypeIdentifier at) {
      if (at instanceof com.lorlevik.core.meta.common.AssociationTypeIdentifier) {
         at = ((com.lorlevik.core.meta.common.AssociationTypeIdentifier) at).getTail();
      }
      Class type = at instanceof WCTypeIdentifier ? ((WCTypeIdentifier) at).getTypeClass() : null;
      if (type == null || name.indexOf('.') >= 0) {
         return null;
      }
      Class value = getterType(type, name);
      if (value != null && name.endsWith("Reference") && !wt.fc.Persistable.class.isAssignableFrom(value)) {
         value = getterType(type, name.substring(0, name.length() - "Reference".length()));
      }
      if (value != null && wt.fc.Persistable.class.isAssignableFrom(value)) {
         return new WCAttributeTypeIdentifier.Step("MBA", name, '^', WCTypeIdentifier.forClass(value));
      }
      String linkName = (type.getPackage() == null ? "" : type.getPackage().getName() + ".") + Character.toUpperCase(name.charAt(0))
            + name.substring(1);
      try {
         Class link = Class.forName(linkName);
         if (wt.fc.Link.class.isAssignableFrom(link)) {
            wt.fc.Link sample = (wt.fc.Link) link.getDeclaredConstructor().newInstance();
            for (String role : new String[] { sample.getRoleAName(), sample.getRoleBName() }) {
               Class end = getterType(link, role);
               if (end != null && end.isAssignableFrom(type)) {
                  return new WCAttributeTypeIdentifier.Step("MBA", role, '@', WCTypeIdentifier.forClass(link));
               }
            }
         }
      } catch (ReflectiveOperationException | LinkageError e) {
         // no link class of that name
      }
      return null;
   }

   private static Class getterType(Class type, String name) {
      if (name.isEmpty()) {
         return null;
      }
      try {
         return type.getMethod("get" + Character.toUpperCase(name.charAt(0)) + name.substring(1)).getReturnType();
      } catch (NoSuchMethodException e) {
         return null;
      }
   }

   public Object newUninitializedInstanceIdentifier(TypeInstanceIdentifier scope) {
      return new NewInstanceIdentifier(scope);
   }
}
