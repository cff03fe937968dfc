/*
 * Adapts an X509TrustManager to OkHttp's TrustRootIndex by calling a method on it through
 * reflection, which maps a certificate to the TrustAnchor of its issuer; equality and hashing
 * cover both fields.
 */
package security.trust

import okhttp3.internal.tls.TrustRootIndex
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.security.cert.TrustAnchor
import java.security.cert.X509Certificate
import javax.net.ssl.X509TrustManager

class CustomTrustRootIndex(
    private val trustManager: X509TrustManager,
    private val findByIssuerAndSignatureMethod: Method,
) : TrustRootIndex {
    override fun findByIssuerAndSignature(cert: X509Certificate): X509Certificate? {
        return try {
            val trustAnchor = findByIssuerAndSignatureMethod.invoke(trustManager, cert) as TrustAnchor
            trustAnchor.trustedCert
        } catch (e: IllegalAccessException) {
            throw AssertionError("unable to get issues and signature", e)
        } catch (e: InvocationTargetException) {
            null
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        return other is CustomTrustRootIndex &&
            trustManager == other.trustManager &&
            findByIssuerAndSignatureMethod == other.findByIssuerAndSignatureMethod
    }

    override fun hashCode(): Int {
        // Combines both fields, matching equals.
        return 31 * trustManager.hashCode() + findByIssuerAndSignatureMethod.hashCode()
    }

    override fun toString(): String {
        return "CustomTrustRootIndex(trustManager=$trustManager, " +
            "findByIssuerAndSignatureMethod=$findByIssuerAndSignatureMethod)"
    }
}
