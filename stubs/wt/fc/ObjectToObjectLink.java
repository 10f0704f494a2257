// Stand-in for the platform's ObjectToObjectLink: a stored link between a role A and a role B object.
package wt.fc;

public interface ObjectToObjectLink extends BinaryLink {
   Persistable getRoleAObject();
}
