/*
 * Value holder for five station details read from a stream's ICY response headers: server, name,
 * url, description and genre. The fields are set only by the constructor and exposed through
 * getters, and toString renders all five for logging.
 */
package dev.alrito.webradio.model;

public class IcyMeta {

    private String server;
    private String name;
    private String url;
    private String description;
    private String genre;


    /**
     * Arguments are stored as given, with no null checks or trimming.
     */
    public IcyMeta(String server, String name, String url, String description, String genre) {
        this.server = server;
        this.name = name;
        this.url = url;
        this.description = description;
        this.genre = genre;
    }

    public String getServer() {
        return server;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getDescription() {
        return description;
    }

    public String getGenre() { return genre; }

    @Override
    public String toString() {
        return "IcyMeta{" +
                "server='" + server + '\'' +
                ", name='" + name + '\'' +
                ", url='" + url + '\'' +
                ", description='" + description + '\'' +
                ", genre='" + genre + '\'' +
                '}';
    }
}
