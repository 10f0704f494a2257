// Stand-in for the platform's ApplicationContext: where delegate factories look their delegates up.
package wt.services.applicationcontext;

public interface ApplicationContext extends java.io.Serializable {
}
