package app.core

import kotlinx.coroutines.Job

/**
 * A held key's double-click wait, as Compose foundation's package-private
 * CombinedClickableNode.DoubleKeyClickState: the job waiting for the second press.
 */
class KeyPressRecord(@JvmField val job: Job)
