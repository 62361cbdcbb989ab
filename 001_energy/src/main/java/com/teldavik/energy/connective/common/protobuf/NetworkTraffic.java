/*
 * Accumulates per-connection traffic statistics: compressed bytes and package counts for decoding
 * and encoding (encoding also split by message name), unzipped byte, record and point counts, and
 * summed delays with a sample count for averages. getByChannel attaches one instance to a Netty
 * channel attribute and creates it on first use, so all callers asking with the same channel
 * update the same counters. Update methods only add deltas to atomic counters. resetAll zeroes
 * every counter. Getters read current values, and the map getters return plain HashMap copies.
 */
package com.teldavik.energy.connective.common.protobuf;

import io.netty.channel.Channel;
import io.netty.util.Attribute;
import io.netty.util.AttributeKey;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class NetworkTraffic {
    /**
     * The decode side has only totals, fed by updateDeCnt. Byte counters are long while package
     * counters are int.
     */
    private AtomicLong deZipByteCnt = new AtomicLong(0);
    private AtomicInteger dePkgCnt = new AtomicInteger(0);
    private AtomicLong enZipByteCnt = new AtomicLong(0);
    private AtomicInteger enPkgCnt = new AtomicInteger(0);

    private AtomicLong unzipByteCnt = new AtomicLong(0);
    private AtomicInteger recordCnt = new AtomicInteger(0);
    private AtomicInteger pointCnt = new AtomicInteger(0);

    /**
     * feDelay and sendDelay are running sums, not averages. delayCnt counts updateDelay calls and
     * is the divisor in both average getters.
     */
    private AtomicLong feDelay = new AtomicLong(0);
    private AtomicLong sendDelay = new AtomicLong(0);
    private AtomicInteger delayCnt = new AtomicInteger(0);

    //key:msg name
    private Map<String, AtomicLong> enZipByteCntMap = new ConcurrentHashMap<>();
    /**
     * Both per-name maps gain an entry on the first updateEnCnt for a name. No shown method
     * removes entries, and resetAll only sets them to zero.
     */
    private Map<String, AtomicInteger> enPkgCntMap = new ConcurrentHashMap<>();

    /**
     * getByChannel stores and reads the instance under this key.
     */
    private static final AttributeKey<NetworkTraffic> NETWORKTRAFFIC = AttributeKey.valueOf("NTTFC");

    /**
     * Returns the instance already on the channel, or creates one and stores it, so later calls
     * for that channel return the same object.
     */
    public static NetworkTraffic getByChannel(Channel channel){
        Attribute<NetworkTraffic> attr = channel.attr(NETWORKTRAFFIC);
        NetworkTraffic ret = attr.get();
        if(ret == null){
            ret = new NetworkTraffic();
            attr.set(ret);
        }
        return ret;
    }

    public void updateDeCnt(long zipByteDelta, int pkgDelta){
        deZipByteCnt.addAndGet(zipByteDelta);
        dePkgCnt.addAndGet(pkgDelta);
    }

    /**
     * Adds each delta both to the entry for msgName and to the overall total. For example, two
     * calls with ("A", 100, 1) leave A at 200 bytes and 2 packages, and the totals grow by the
     * same amounts.
     */
    public void updateEnCnt(String msgName, long zipByteDelta, int pkgDelta){
        if(!enZipByteCntMap.containsKey(msgName)){
            enZipByteCntMap.put(msgName, new AtomicLong(0));
        }
        enZipByteCntMap.get(msgName).addAndGet(zipByteDelta);
        enZipByteCnt.addAndGet(zipByteDelta);

        if(!enPkgCntMap.containsKey(msgName)){
            enPkgCntMap.put(msgName, new AtomicInteger(0));
        }
        enPkgCntMap.get(msgName).addAndGet(pkgDelta);
        enPkgCnt.addAndGet(pkgDelta);
    }

    public void updateUnzip(long byteDelta, int recordDelta, int pointDelta){
        unzipByteCnt.addAndGet(byteDelta);
        recordCnt.addAndGet(recordDelta);
        pointCnt.addAndGet(pointDelta);
    }

    /**
     * Each call counts as exactly one delay sample, whatever the delta values are.
     */
    public void updateDelay(long feDelta, long sendDelta){
        feDelay.addAndGet(feDelta);
        sendDelay.addAndGet(sendDelta);
        delayCnt.addAndGet(1);
    }

    /**
     * Map keys are kept and only set to zero, so names already seen still appear in
     * getEnZipByteCntMap with 0.
     */
    public void resetAll(){
        deZipByteCnt.set(0);
        dePkgCnt.set(0);
        for(AtomicLong cnt : enZipByteCntMap.values()){
            cnt.set(0);
        }
        enZipByteCnt.set(0);
        for(AtomicInteger cnt : enPkgCntMap.values()){
            cnt.set(0);
        }
        enPkgCnt.set(0);

        unzipByteCnt.set(0);
        recordCnt.set(0);
        pointCnt.set(0);

        feDelay.set(0);
        sendDelay.set(0);
        delayCnt.set(0);
    }

    public long getDeZipByteCnt() {
        return deZipByteCnt.get();
    }

    public void setDeZipByteCnt(long deZipByteCnt) {
        this.deZipByteCnt.set(deZipByteCnt);
    }

    public int getDePkgCnt() {
        return dePkgCnt.get();
    }

    public void setDePkgCnt(int dePkgCnt) {
        this.dePkgCnt.set(dePkgCnt);
    }

    /**
     * Copies current values into a new HashMap, so later updates do not change the returned map.
     */
    public Map<String, Long> getEnZipByteCntMap() {
        Map<String, Long> result = new HashMap<>();
        for(Map.Entry<String, AtomicLong> cnt : enZipByteCntMap.entrySet()){
            result.put(cnt.getKey(), cnt.getValue().get());
        }
        return result;
    }

    public long getEnZipByteCnt() {
        return enZipByteCnt.get();
    }

    /**
     * Overwrites only the total; the per-name entries in enZipByteCntMap are left as they are.
     */
    public void setEnZipByteCnt(long enZipByteCnt) {
        this.enZipByteCnt.set(enZipByteCnt);
    }

    public Map<String, Integer> getEnPkgCntMap() {
        Map<String, Integer> result = new HashMap<>();
        for(Map.Entry<String, AtomicInteger> cnt : enPkgCntMap.entrySet()){
            result.put(cnt.getKey(), cnt.getValue().get());
        }
        return result;
    }

    public int getEnPkgCnt() {
        return enPkgCnt.get();
    }

    public void setEnPkgCnt(int enPkgCnt) {
        this.enPkgCnt.set(enPkgCnt);
    }

    public long getUnzipByteCnt() {
        return unzipByteCnt.get();
    }

    public void setUnzipByteCnt(long unzipByteCnt) {
        this.unzipByteCnt.set(unzipByteCnt);
    }

    public int getRecordCnt() {
        return recordCnt.get();
    }

    public void setRecordCnt(int recordCnt) {
        this.recordCnt.set(recordCnt);
    }

    public int getPointCnt() {
        return pointCnt.get();
    }

    public void setPointCnt(int pointCnt) {
        this.pointCnt.set(pointCnt);
    }

    /**
     * Divides the delay sum by the sample count as a float. For example, a sum of 30 over 4
     * samples gives 7.5, where long/int division would give 7. With no samples it returns 0 rather
     * than dividing by zero.
     */
    public float getFeDelayAvg() {
        int cnt = delayCnt.get();
        if(cnt > 0){
            return feDelay.get()/(cnt * 1.0f);
        }
        return 0;
    }

    public void setFeDelay(long feDelay) {
        this.feDelay.set(feDelay);
    }

    public float getSendDelayAvg() {
        int cnt = delayCnt.get();
        if(cnt > 0){
            return sendDelay.get()/(cnt * 1.0f);
        }
        return 0;
    }

    public void setSendDelay(long sendDelay) {
        this.sendDelay.set(sendDelay);
    }

    public int getDelayCnt(){
        return delayCnt.get();
    }

    /**
     * This changes the divisor used by both getFeDelayAvg and getSendDelayAvg.
     */
    public void setDelayCnt(int delayCnt){
        this.delayCnt.set(delayCnt);
    }

    @Override
    public String toString() {
        // Each atomic counter prints its current value through its own toString.
        return "NetworkTraffic [deZipByteCnt=" + deZipByteCnt + ", dePkgCnt=" + dePkgCnt
                + ", enZipByteCnt=" + enZipByteCnt + ", enPkgCnt=" + enPkgCnt
                + ", unzipByteCnt=" + unzipByteCnt + ", recordCnt=" + recordCnt
                + ", pointCnt=" + pointCnt + ", feDelay=" + feDelay + ", sendDelay="
                + sendDelay + ", delayCnt=" + delayCnt + ", enZipByteCntMap="
                + enZipByteCntMap + ", enPkgCntMap=" + enPkgCntMap + "]";
    }

    /**
     * Prints a new instance, so every counter is 0 and both maps are empty.
     */
    public static void main(String[] args) {
        System.out.println(new NetworkTraffic());
    }

}
