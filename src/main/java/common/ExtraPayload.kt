package common

/** Marks the app's class loader, with which forwarded extras are unparcelled. */
class ExtraPayload
