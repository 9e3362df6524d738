package broadcast

/**
 * Extends Throwable directly, so catch blocks for Exception will not catch it.
 */
class NoMessageInBroadcastException: Throwable()
