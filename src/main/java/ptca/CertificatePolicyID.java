package ptca;

/**
 * 정책 정의를 위한 마커인터페이스
 */
public interface CertificatePolicyID {
}
