// Stand-in for the platform's ContentItem: a content file stored for a holder.
package wt.content;

public interface ContentItem extends wt.fc.Persistable {
}
