// Stand-in for the platform's object-to-object link base: a stored object holding a role A and a
// role B object under the role names that navigation walks by.
package wt.fc;

public abstract class Link extends WTObject implements ObjectToObjectLink {
   private final String roleAName;
   private final String roleBName;
   private ObjectReference roleA;
   private ObjectReference roleB;

   protected Link(String roleAName, String roleBName) {
      this.roleAName = roleAName;
      this.roleBName = roleBName;
   }

   public String getRoleAName() {
      return roleAName;
   }

   public String getRoleBName() {
      return roleBName;
   }

   public Persistable getRoleAObject() {
      return roleA == null ? null : roleA.getObject();
   }

   public Persistable getRoleBObject() {
      return roleB == null ? null : roleB.getObject();
   }

   public ObjectReference getRoleAObjectRef() {
      return roleA;
   }

   public ObjectReference getRoleBObjectRef() {
      return roleB;
   }

   public void setRoleAObject(Persistable object) {
      roleA = object == null ? null : ObjectReference.newObjectReference(object);
   }

   public void setRoleBObject(Persistable object) {
      roleB = object == null ? null : ObjectReference.newObjectReference(object);
   }
}
