/*
 * Contract for a transport to one host and port that several Configurations, keyed by connection
 * id, may share. ConnectionManager calls connect and then login for each configuration, treating 0
 * from either as success. It closes the connection once configurationSize reaches zero.
 */
package cc.talletro.ihome.wan.core;

public interface Connection {
	
	public String getAppID();
    public String getHost();
    public int getPort();
    public int login(Configuration config);
    public void sendPacket(Packet packet);
    public Packet sendPacketCallBack(Packet packet);
	public boolean containsConfiguration(String connectionId);
    public void putConfiguration(Configuration configuration);
    public int configurationSize();
    public int connect(String host, int port);
	public String decode(String json);
    public void close();
	public void removeConfiguration(String connectionId);
	public boolean isConnected();
	public Configuration getConfiguration(String connectionId);
	public void fireDisconnected(int code);
    public void addPacketListener(PacketListener listener);
    public void addConnectionListener(ConnectionListener listener);
	public void firePacketProcessed(Packet packet);
	public boolean firePacketCollector(Packet packet);
	
}
