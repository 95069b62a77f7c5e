/*
 * Holds one song's data, filled through setters after construction; only title and artist can be
 * read back, and A_MusicAdapter shows those two in each row.
 */
package music.player.ruansong.musicplayer.a_model;

/**
 * 歌曲: one row of a search list.
 */
public class A_Song {

    public enum Type {
        ONLINE // 网络歌曲
    }

    public enum Platform {
        JMD, KG, KW
    }

    private String id; // 歌曲id
    private String title; // 歌曲名
    private String artist; // 歌手
    private String albumId; // 专辑id
    private String imageUrl; // 专辑图片
    private String dataPath; // 歌曲url
    private Platform platform;
    /**
     * No constructor sets these, so every field is null until its setter runs; an unset title or
     * artist shows as empty text, since TextView treats null as empty.
     */
    private Type type;

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setDataPath(String dataPath) {
        this.dataPath = dataPath;
    }

    public void setPlatform(Platform platform) {
        this.platform = platform;
    }

    public void setType(Type type) {
        this.type = type;
    }
}
