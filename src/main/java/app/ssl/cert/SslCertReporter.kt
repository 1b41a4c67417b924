/*
 * Turns X509 certificate chains into JSON summaries and enqueues them as analytics events, plus a
 * separate event for a matched target string. report hands the chain to a DelayedTask, which calls
 * reportChain; that builds a CertInfo per certificate through buildCertInfo and getPublicKeyInfo.
 * The leaf's fingerprint is stored in a shared concurrent map, and a chain whose leaf fingerprint
 * is already there is dropped, so each leaf is sent at most once per process. All access goes
 * through one shared instance from the companion object.
 */
package app.ssl.cert

import app.util.ByteHasher

import analytics.core.DataApi
import analytics.core.SourceType

import task.DelayedTask

import org.json.JSONArray
import org.json.JSONObject

import java.security.PublicKey
import java.security.cert.X509Certificate
import java.security.interfaces.RSAPublicKey
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

class SslCertReporter {

    /**
     * Maps leaf fingerprint to the time it was first reported; entries are only added, never
     * removed. 50 is the initial capacity.
     */
    private val reportedTimes: ConcurrentHashMap<Int, Long> = ConcurrentHashMap(50)

    fun buildCertInfo(certificate: X509Certificate): CertInfo? {

        // If even version or type cannot be read, the certificate is skipped entirely (null is
        // returned).
        val certInfo = try {
            CertInfo(certificate.version, certificate.type ?: "")
        } catch (e: Throwable) {
            // ignore
            return null
        }

        // Failures after this point are swallowed, so a partly filled CertInfo is still returned
        // with whatever fields were set before the error.
        try {
            certificate.serialNumber?.let {
                // BigInteger.toByteArray is two's complement, so a value whose top bit is set
                // gains a leading zero byte.
                certInfo.setSerialNum(ByteHasher().bytesToHexWithColon(it.toByteArray()))
            }
            certInfo.setSubject(certificate.subjectDN?.name)
            // Z appends the numeric zone offset, so the same instant reads the same across devices
            // only up to that offset.
            val timeZoneFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ", Locale.ENGLISH)
            certInfo.setIssuer(certificate.issuerDN?.name)
            certInfo.setIssuerDNName(certificate.issuerDN?.name)
            certificate.notAfter?.let {
                certInfo.setAfter(it.time)
                certInfo.setAfterTime(timeZoneFormat.format(it))
            }
            certificate.notBefore?.let {
                certInfo.setBefore(it.time)
                certInfo.setBeforeTime(timeZoneFormat.format(it))
            }
            // Reads the key through reflection on the certificate's runtime class; a failure
            // leaves the key info null.
            certInfo.setPublicKeyInfo(getPublicKeyInfo(certificate, certificate::class.java))
        } catch (e: Throwable) {
            // ignore
        }

        return certInfo
    }

    fun reportChain(certificates: Array<X509Certificate>, type: String?) {
        val info = JSONObject()
        val certChain = JSONArray()
        // Zero means no leaf was built; if the first certificate fails buildCertInfo, nothing is
        // reported for the chain.
        var leafCertFp = 0
        var leafCertInfo: CertInfo? = null
        for ((index, certificate) in certificates.withIndex()) {
            val certInfo = buildCertInfo(certificate) ?: continue
            // Only index 0 counts as the leaf; a later certificate never takes its place, even
            // when the first one was skipped.
            if (index == 0 && leafCertInfo == null) {
                leafCertFp = certInfo.fingerprint()
                leafCertInfo = certInfo
            }
            certChain.put(certInfo.toJsonObject())
        }

        // each leaf certificate is reported only once
        if (leafCertFp == 0 || reportedTimes.containsKey(leafCertFp)) {
            return
        }
        // The fingerprint is recorded before the event is enqueued, so a failure while enqueueing
        // still blocks later reports of this leaf.
        reportedTimes[leafCertFp] = System.currentTimeMillis()

        // Always true once we get here, since a non-zero fingerprint means the leaf was added to
        // certChain.
        if (certChain.length() > 0) {
            info.put("type", "info")
            info.put("name", "SSL")
            info.put("certs", certChain)
        }

        if (info.length() > 0) {
            DataApi.getDefaultInstance().enqueueEvent(SourceType.DEVELOP, info)
        }
    }

    /// 上报匹配到的目标数据
    fun reportMatch(target: String?) {
        if (target == null) {
            return
        }

        // Any exception while building or enqueueing the event is silently dropped.
        try {
            val jsonObj = JSONObject()
            jsonObj.put("target", target)
            jsonObj.put("type", "match")
            jsonObj.put("name", "SSL")
            DataApi.getDefaultInstance().enqueueEvent(SourceType.DEVELOP, jsonObj)
        } catch (e: Throwable) {}
    }

    fun report(certificates: Array<X509Certificate>?, type: String?) {
        if (certificates == null || certificates.isEmpty()) {
            return
        }

        // Runs reportChain through a DelayedTask with delay 0 so the caller does not wait on it;
        // errors are only printed.
        DelayedTask(0) { _, _, _ ->
            try {
                reportChain(certificates, type)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }.start()
    }

    fun getPublicKeyInfo(cert: X509Certificate, clazz: Class<*>): PublicKeyInfo? {

        try {
            // Calls getPublicKey by name through reflection; any exception, or a result that is
            // not a PublicKey, ends in the null below.
            val publicKeyObj = clazz.getMethod("getPublicKey").invoke(cert)
            if (publicKeyObj is PublicKey) {
                val algorithm = publicKeyObj.algorithm.orEmpty()
                // is RSA public key
                if (algorithm.equals("rsa", ignoreCase = true)) {
                    // The RSA branch is chosen from the algorithm name, case-insensitively, so
                    // "RSA" and "rsa" both match; the extra fields are filled only if the object
                    // also implements RSAPublicKey.
                    val pki = RsaPublicKeyInfo(algorithm)

                    if (publicKeyObj is RSAPublicKey) {
                        // Taken from the modulus itself, so a 2048-bit key reports 2048 even
                        // though toByteArray below may yield 257 bytes with a leading zero.
                        pki.setBitLength(publicKeyObj.modulus.bitLength())
                        pki.setModulus(ByteHasher().bytesToHexWithColon(publicKeyObj.modulus.toByteArray()))
                        // toLong keeps the exponent intact while it fits in 64 bits, as the common
                        // value 65537 does.
                        pki.setExponent(publicKeyObj.publicExponent.toLong())
                    }

                    return pki
                } else {
                    return PublicKeyInfo(algorithm)
                }
            }
        } catch (e: Throwable) {
            // ignore
        }

        return null
    }

    class CertInfo(private val version: Int, private val type: String) {

        private var subject: String? = null
        private var serialNum: String? = null
        private var issuer: String? = null
        private var issuerDNName: String? = null

        private var beforeTime: String? = null
        private var before: Long? = null
        private var afterTime: String? = null
        private var after: Long? = null

        private var publicKey: PublicKeyInfo? = null

        /**
         * 生成证书指纹
         */
        fun fingerprint(): Int {
            // Joins subject, validity end and start in epoch millis, issuer and serial, using
            // empty text or 0 for missing values; for RSA keys the modulus hex is appended too.
            val sb = StringBuilder()
            sb.append(subject.orEmpty())
                .append(after ?: 0L)
                .append(before ?: 0L)
                .append(issuer.orEmpty())
                .append(serialNum.orEmpty())

            if (publicKey is RsaPublicKeyInfo) {
                sb.append((publicKey as RsaPublicKeyInfo).getModulus().orEmpty())
            }


            // The int is the hashCode of ByteHasher's md5 result, so distinct certificates can
            // still collide on it.
            val hash = ByteHasher().md5(sb.toString()).hashCode()
            sb.clear()
            return hash
        }

        fun setAfter(after: Long?) {
            this.after = after
        }

        fun setAfterTime(afterTime: String?) {
            this.afterTime = afterTime
        }

        fun setBefore(before: Long?) {
            this.before = before
        }

        fun setBeforeTime(beforeTime: String?) {
            this.beforeTime = beforeTime
        }

        fun setIssuer(issuer: String?) {
            this.issuer = issuer
        }

        fun setIssuerDNName(issuerDNName: String?) {
            this.issuerDNName = issuerDNName
        }

        fun setPublicKeyInfo(publicKey: PublicKeyInfo?) {
            this.publicKey = publicKey
        }

        fun setSerialNum(serialNum: String?) {
            this.serialNum = serialNum
        }

        fun setSubject(subject: String?) {
            this.subject = subject
        }

        fun toJsonObject(brief: Boolean = false): JSONObject {
            val jsonObj = JSONObject()

            jsonObj.put("ver", version)
            jsonObj.put("type", type)

            subject?.let { jsonObj.put("subject", it) }
            serialNum?.let { jsonObj.put("serialNum", it) }
            issuer?.let { jsonObj.put("issuer", it) }
            issuerDNName?.let { jsonObj.put("issuerDNName", it) }
            afterTime?.let { jsonObj.put("afterTime", it) }
            beforeTime?.let { jsonObj.put("beforeTime", it) }

            // brief mode keeps only the readable fields and drops epoch millis and the public key;
            // reportChain uses the full form.
            if (!brief) {
                after?.let { jsonObj.put("after", it) }
                before?.let { jsonObj.put("before", it) }
                publicKey?.let { jsonObj.put("publicKey", it.toJson()) }
            }

            return jsonObj
        }
    }

    /**
     * Base key summary holding only the algorithm name; used for non-RSA keys.
     */
    open class PublicKeyInfo(private val algorithm: String) {

        open fun toJson(): JSONObject {
            val jsonObj = JSONObject()
            jsonObj.put("algorithm", algorithm)
            return jsonObj
        }
    }

    /**
     * Adds bit length, exponent and colon-separated modulus hex to the JSON when they were set.
     */
    class RsaPublicKeyInfo(algorithm: String) : PublicKeyInfo(algorithm) {
        private var bitLength: Int? = null
        private var exponent: Long? = null
        private var modulus: String? = null

        fun getModulus(): String? {
            return modulus
        }

        fun setBitLength(bitLength: Int?) {
            this.bitLength = bitLength
        }

        fun setExponent(exponent: Long?) {
            this.exponent = exponent
        }

        fun setModulus(modulus: String?) {
            this.modulus = modulus
        }

        override fun toJson(): JSONObject {
            val jsonObj = super.toJson()
            bitLength?.let { jsonObj.put("bit", it) }
            exponent?.let { jsonObj.put("exponent", it) }
            modulus?.let { jsonObj.put("modulus", it) }
            return jsonObj
        }
    }

    companion object {
        /**
         * Created eagerly with the class, so the reported-fingerprint map is shared by every
         * caller of getInstance.
         */
        private val instance = SslCertReporter()

        @JvmStatic
        fun getInstance(): SslCertReporter = instance
    }
}
