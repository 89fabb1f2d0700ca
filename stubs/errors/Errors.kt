// Stand-in for AndroidX credentials' failures of getting and of creating a credential.
package errors

class CredentialFailure(message: String?) : Exception(message)

class CreationFailure(message: String?) : Exception(message)
