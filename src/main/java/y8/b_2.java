package y8;

import java.util.List;
import java.util.Map;

import x8.c_2;
import x8.e_2;
import x8.f_2;
import x8.j_2;
import x8.l_2;
import x8.n_2;
import x8.o_2;
import x8.p_2;
import x8.q_2;

public final class b_2 implements l_2 {
    /**
     * Tries detection with false first, then with true, and returns the first decode that works.
     */
    public n_2 a(c_2 bitMap, Map<e_2, ?> hints) throws j_2, f_2  {
        j_2 notFoundException;
        f_2 formatException;
        b9.e_2 decoderResult;
        a9.a_2 detector = new a9.a_2(bitMap.a());

        a_2 detectorResult;
        p_2[] points;


        decoderResult = null;
        points = null;

        formatException = null;
        notFoundException = null;

        try {
            detectorResult = detector.a(false);
            points = detectorResult.b();
            decoderResult = new z8.a_2().c(detectorResult);
        } catch (j_2 e) {
            notFoundException = e;
        } catch (f_2 e2) {
            formatException = e2;
        }
        // On the second failure the first attempt's exception wins, not-found before format, so
        // callers see the earliest cause.
        if (decoderResult == null) {
            try {
                detectorResult = detector.a(true);
                points = detectorResult.b();
                decoderResult = new z8.a_2().c(detectorResult);
            } catch (j_2 | f_2 e3) {
                if (notFoundException != null) {
                    throw notFoundException;
                }
                if (formatException != null) {
                    throw formatException;
                }
                throw e3;
            }
        }

        // Detected points are reported to a callback only when the hints carry one; null hints
        // skip this.
        if (hints != null) {
            q_2 callback = (q_2)hints.get(e_2.NEED_RESULT_POINT_CALLBACK);
            if (callback != null) {
                int count = points.length;
                int index = 0;
                while (index < count) {
                    callback.a(points[index]);
                    ++index;
                }
            }
        }

        n_2 result = new n_2(decoderResult.h(), decoderResult.e(), decoderResult.c(), points, x8.a_2.AZTEC, System.currentTimeMillis());
        List<byte[]> byteSegments = decoderResult.a();
        // Byte segments and the error-correction level are attached only when the decoder produced
        // them.
        if (byteSegments != null) {
            result.h(o_2.BYTE_SEGMENTS, byteSegments);
        }
        String ecLevel = decoderResult.b();
        if (ecLevel != null) {
            result.h(o_2.ERROR_CORRECTION_LEVEL, ecLevel);
        }
        return result;

    }

    public void reset() {
    }
}
