#!/usr/bin/env python3
# Stand-in for the app's guide server: serves the guide API (canali, programmi, cerca, puntate, img)
# from guide_data.json, dating each channel's daily schedule from today for 7 days. Standard library only.
# Run: python3 guide_server.py [PORT]  (else env GUIDE_PORT, else 8765); listens on 127.0.0.1.
# Data: a channel's "p" is its day in start order; an item ends where the next begins ("e" on the last);
# "giorni" (ISO weekdays, 1 = Monday) keeps an item to those days; "cat" f/s/c; "img"/"poster" = has one.
# A channel with "zona" is listed only for that zona (the programme lists take the same optional zona;
# programmi&canale=ID always serves that channel).
import json, os, signal, sys
from datetime import date, timedelta
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

HERE = os.path.dirname(os.path.abspath(__file__))
PORT = int(sys.argv[1] if len(sys.argv) > 1 else os.environ.get('GUIDE_PORT', 8765))
with open(os.path.join(HERE, 'guide_data.json'), encoding='utf-8') as f:
    CHANNELS = json.load(f)['canali']
TEXT = ('genre', 'episode', 'descrizione', 'linkTrailer', 'linkWeb', 'linkMymovies',
        'director', 'writer', 'country', 'year', 'cast')


def mins(hhmm):
    h, m = hhmm.split(':')
    return int(h) * 60 + int(m)


def week(base):
    """(channel, cat, programme) for the 7 days from today, by day, channel order, start time."""
    out = []
    for n in range(7):
        d = date.today() + timedelta(days=n)
        for c in CHANNELS:
            items = [i for i in c['p'] if d.isoweekday() in i.get('giorni', range(1, 8))]
            for k, i in enumerate(items):
                end = items[k + 1]['s'] if k + 1 < len(items) else i['e']
                s, e = mins(i['s']), mins(end)
                p = {'channelId': c['id'], 'title': i['title'], 'startDate': d.isoformat(),
                     'startTime': i['s'], 'endDate': (d + timedelta(days=e < s)).isoformat(), 'endTime': end}
                p.update({t: i.get(t, '') for t in TEXT})
                p.update(linkImmagine=base + 'img/programma.png' if i.get('img') else '',
                         posterLink=base + 'img/locandina.png' if i.get('poster') else '',
                         ratingCode=i.get('ratingCode', ' '), rating=float(i.get('rating', 0)),
                         score=float(i.get('score', -1)), duration=i.get('duration', (e - s) % 1440),
                         puntateId=i.get('puntateId', 0), puntateCount=0)
                out.append((c, i.get('cat'), p))
    for _, _, p in out:
        if p['puntateId']:
            p['puntateCount'] = sum(x['puntateId'] == p['puntateId'] for _, _, x in out)
    return out


def on_air(p, ora):
    s, e, o = mins(p['startTime']), mins(p['endTime']), mins(ora)
    return s <= o < (e if e > s else e + 1440)


class Handler(BaseHTTPRequestHandler):
    def send(self, code, body, ctype):
        self.send_response(code)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        u = urlparse(self.path)
        q = {k: v[0] for k, v in parse_qs(u.query).items()}
        base = 'http://%s/' % self.headers.get('Host', 'localhost:%d' % PORT)
        zona = q.get('zona', '')
        shown = lambda c: c.get('zona', zona) == zona
        if u.path.startswith('/img/') and u.path.endswith('.png') and '/' not in u.path[5:]:
            try:
                with open(os.path.join(HERE, 'img', u.path[5:]), 'rb') as f:
                    return self.send(200, f.read(), 'image/png')
            except OSError:
                pass
        if u.path == '/canali':
            res = [{'id': c['id'], 'name': c['name'], 'lcn': c['lcn'], 'group': c['group'],
                    'logo': base + 'img/logo.png', 'directUrl': c.get('directUrl', ''),
                    'replacesLcn': c.get('replacesLcn', 0)} for c in CHANNELS if shown(c)]
        elif u.path == '/programmi':
            ch, ora, cat = q.get('canale'), q.get('ora'), q.get('categoria')
            res = [p for c, k, p in week(base) if p['startDate'] == q.get('data')
                   and (str(c['id']) == ch if ch else shown(c))
                   and (not ora or on_air(p, ora)) and (not cat or k == cat)]
        elif u.path == '/cerca':
            t = q.get('q', '').lower()
            res = [p for c, _, p in week(base) if t and t in p['title'].lower() and shown(c)]
        elif u.path == '/puntate':
            res = [p for c, _, p in week(base) if p['puntateId'] and str(p['puntateId']) == q.get('id')
                   and shown(c)]
        else:
            return self.send(404, b'Not found', 'text/plain')
        self.send(200, json.dumps(res, ensure_ascii=False).encode('utf-8'), 'application/json; charset=utf-8')


if __name__ == '__main__':
    signal.signal(signal.SIGTERM, lambda *a: sys.exit(0))
    server = ThreadingHTTPServer(('127.0.0.1', PORT), Handler)
    print('guide server on http://127.0.0.1:%d/' % PORT, flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        server.server_close()
