/*
 * Supplies BOM delegates by asking an application context for the service registered under a
 * delegate's interface name, selected by the given object. The context starts as the default
 * services context and can be replaced through setApplicationContext. It is the only state written
 * when the factory is externalized.
 */
package wt.associativity;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import wt.services.applicationcontext.ApplicationContext;
import wt.services.applicationcontext.ApplicationContextChild;
import wt.services.applicationcontext.ApplicationContextFactory;
import wt.services.applicationcontext.ApplicationContextServices;
import wt.util.WTPropertyVetoException;
import wt.vc.Iterated;

public class BomDelegateFactory
  implements ApplicationContextChild, Externalizable
{
  static final long serialVersionUID = 1L;
  public static final long EXTERNALIZATION_VERSION_UID = -5727352146206780103L;
  private static final String CLASSNAME = BomDelegateFactory.class.getName();

  public void writeExternal(ObjectOutput output)
    throws IOException
  {
    // readExternal checks this same EXTERNALIZATION_VERSION_UID. A change to the written fields
    // needs a new value for it.
    output.writeLong(EXTERNALIZATION_VERSION_UID);
    output.writeObject(this.applicationContext);
  }

  public void readExternal(ObjectInput input)
    throws IOException, ClassNotFoundException
  {
    long version = input.readLong();
    // Only a stream written with the same EXTERNALIZATION_VERSION_UID is read. Any other value
    // throws InvalidClassException naming both values.
    if (version == EXTERNALIZATION_VERSION_UID)
    {
      this.applicationContext = ((ApplicationContext)input.readObject());
      return;
    }

    throw new InvalidClassException(CLASSNAME, "Local class not compatible: stream classdesc externalizationVersionUID=" + version + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
  }

  public CopyEquivalenceLinkForwardDelegate getCopyEquivalenceLinkForwardDelegate(Iterated object)
  {
    // The context is cast to ApplicationContextServices, so a context set through
    // setApplicationContext must also implement that interface.
    ApplicationContextServices factory = (ApplicationContextServices)getApplicationContext();
    // The lookup key is the delegate interface name as a string, with the object passed as the
    // selector. The result is cast to the delegate type.
    CopyEquivalenceLinkForwardDelegate delegate = (CopyEquivalenceLinkForwardDelegate)factory.getService(this, object, "wt.associativity.CopyEquivalenceLinkForwardDelegate", null);

    return delegate;
  }

  public EquivalenceBasicControlDelegate getEquivalenceBasicControlDelegate(Iterated object)
  {
    ApplicationContextServices factory = (ApplicationContextServices)getApplicationContext();
    EquivalenceBasicControlDelegate delegate = (EquivalenceBasicControlDelegate)factory.getService(this, object, "wt.associativity.EquivalenceBasicControlDelegate", null);

    return delegate;
  }

  public ApplicationContext getApplicationContext()
  {
    return this.applicationContext;
  }

  public void setApplicationContext(ApplicationContext context)
    throws WTPropertyVetoException
  {
    this.applicationContext = context;
  }

  /**
   * Starts as the default application context services, so delegates can be looked up without
   * calling setApplicationContext first.
   */
  private ApplicationContext applicationContext = ApplicationContextFactory.getDefaultApplicationContextServices();
}
