// Video sniffer: finds the addresses of the page's <video> elements and reports them to the app
// through the __qihoo_smart_video bridge as {data: {title, skip_ad, urls: [{videourl}]}}.
window.VideoSniffer = (function () {
    function collect() {
        var urls = [];
        var seen = {};
        function add(url) {
            if (url && !seen[url]) {
                seen[url] = true;
                urls.push({videourl: url});
            }
        }
        var videos = document.getElementsByTagName('video');
        for (var i = 0; i < videos.length; i++) {
            add(videos[i].currentSrc || videos[i].src);
            var sources = videos[i].getElementsByTagName('source');
            for (var j = 0; j < sources.length; j++) {
                add(sources[j].src);
            }
        }
        return urls;
    }

    function sniff() {
        var urls = collect();
        if (urls.length > 0 && window.__qihoo_smart_video) {
            window.__qihoo_smart_video.onVideoFound(JSON.stringify({
                data: {title: document.title || '', skip_ad: 0, urls: urls}
            }));
        }
    }

    sniff();
    if (document.readyState !== 'complete') {
        window.addEventListener('load', sniff);
    }
    return {sniff: sniff};
})();
