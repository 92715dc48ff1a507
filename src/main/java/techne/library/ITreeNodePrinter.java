/*
 * Callbacks run around each node of a depth-first print, before and after its children.
 */
package techne.library;

public interface ITreeNodePrinter<N> {
	void begin(N node, boolean first, boolean last, int childrenCount);
	void end(N node, boolean first, boolean last, int childrenCount);
}
