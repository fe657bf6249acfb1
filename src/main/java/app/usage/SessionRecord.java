/*
 * Immutable value whose fields are set once in the constructor.
 */
package app.usage;

/**
 * 一个页面的停留时长(秒)
 */
final class SessionRecord {

    final String name;

    final long duration;

    SessionRecord(String name, long duration) {
        this.name = name;
        this.duration = duration;
    }
}
