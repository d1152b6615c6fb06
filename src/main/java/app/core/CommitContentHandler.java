package app.core;

/** Takes content an input method commits. */
public interface CommitContentHandler {
}
