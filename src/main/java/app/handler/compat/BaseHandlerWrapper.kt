/*
 * Abstract base combining the main dispatcher with delay providing; it adds no members.
 */
package app.handler.compat

import dispatch.DelayProvider
import dispatch.MainDispatcher

abstract class BaseHandlerWrapper : MainDispatcher(), DelayProvider
