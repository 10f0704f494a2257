// Stand-in for the platform's BinaryLink: a stored object joining two others; the role names
// are what navigation walks by.
package wt.fc;

public interface BinaryLink extends Persistable {
   Persistable getRoleAObject();

   Persistable getRoleBObject();

   String getRoleAName();

   String getRoleBName();
}
