/*
 * Records how the current export began: by drag, by clipboard copy, or not yet known.
 */
package dorvira;

enum TransferMode {
	DRAG, COPY, UNKNOWN
}
