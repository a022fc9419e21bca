#!/usr/bin/env python3
"""Stand-in for the app's release server, which can't be had here.

Serves the release info that AppUpdateManager reads (R.string.update_url) as JSON
{"versionCode", "versionName", "url"} on 127.0.0.1:8765, with the values given:
    python3 stubs/update-server/serve.py VERSION_CODE VERSION_NAME DOWNLOAD_URL
"""
import http.server, json, sys

code, name, url = sys.argv[1:4]
body = json.dumps({"versionCode": int(code), "versionName": name, "url": url}).encode()

class Release(http.server.BaseHTTPRequestHandler):
    def do_GET(self):
        self.send_response(200)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

http.server.HTTPServer(("127.0.0.1", 8765), Release).serve_forever()
