#!/usr/bin/env python3
"""Stand-in for the servers these machines can't reach: the club's web endpoints and the login
service of the login SDK. It answers on 127.0.0.1, port 80 unless another is given, from data.json
beside it; stubs/hosts points the club's host names at this machine.

  www.volleyclub.example  GET  /app/show_beachboard.php      the beachboard's entries, newest first
  club-guestbook.example  POST /includes/work.php            a new entry, stored when its code is right
  beach-scores.example    POST /beachboard/get_specific_league_results_second_version.php   a league's games
  beach-scores.example    POST /beachboard/get_specific_team_results_second_version_all.php a team's games
  league-server.example   POST /beachboard/get_specific_league_second_version.php           a league's table
  localhost               POST /garbero/login                the login service

Results and tables are worked out from the games; a login's result from the apps and accounts.
"""
import datetime
import json
import os
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), 'data.json'), encoding='utf-8') as f:
    DATA = json.load(f)
LOCK = threading.Lock()


def entry_time(entry):
    return datetime.datetime.strptime(entry['zeit'], '%H:%M %d.%m.%Y')


def beachboard(form):
    with LOCK:
        entries = sorted(DATA['entries'], key=entry_time)
    if not entries:
        return {'success': 0, 'message': 'Keine Einträge'}
    return {'success': 1, 'entries': [dict(entry, id=i + 1) for i, entry in reversed(list(enumerate(entries)))]}


def new_entry(form):
    if form.get('code') != DATA['entryCode'] or not form.get('nachricht'):
        return 403, 'Falscher Code oder leere Nachricht'
    with LOCK:
        DATA['entries'].append({'author': form.get('name', ''),
                                'nachricht': form['nachricht'].replace('\n', '<br />'),
                                'zeit': datetime.datetime.now().strftime('%H:%M %d.%m.%Y')})
    return 200, 'Eintrag gespeichert'


def set_scores(game):
    return [tuple(int(points) for points in s.split(':')) for s in game['saetze']]


def sets_won(game):
    home = sum(1 for h, g in set_scores(game) if h > g)
    return home, len(game['saetze']) - home


def games(form, team=None):
    league = DATA['leagues'].get(form.get('ligaid'), {'games': []})
    found = [g for g in league['games'] if team is None or team in (g['heim'], g['gast'])]
    found.sort(key=lambda g: (datetime.datetime.strptime(g['datum'], '%d.%m.%Y'), g['uhrzeit']))
    if not found:
        return {'success': 0, 'message': 'Keine Spiele gefunden'}
    results = []
    for g in found:
        result = {'datum': g['datum'], 'uhrzeit': g['uhrzeit'], 'teamheim': g['heim'], 'teamgast': g['gast'],
                  'ergebnis': '%d:%d' % sets_won(g), 'halle': g['halle']}
        for i in range(5):
            result['satz%d' % (i + 1)] = g['saetze'][i] if i < len(g['saetze']) else ''
        results.append(result)
    return {'success': 1, 'results': results}


def team_games(form):
    return games(form, form.get('specificTeam', ''))


def table(form):
    league = DATA['leagues'].get(form.get('ligaid'))
    if league is None:
        return {'success': 0, 'message': 'Liga nicht gefunden'}
    rows = {name: {'teamid': str(i + 1), 'teamname': name, 'spiele': 0, 'punkte': 0, 'setplus': 0, 'setminus': 0,
                   'ballpunkteplus': 0, 'ballpunkteminus': 0} for i, name in enumerate(league['teams'])}
    for g in league['games']:
        if not g['saetze']:
            continue
        home, guest = sets_won(g)
        balls = [sum(score[k] for score in set_scores(g)) for k in (0, 1)]
        for row, won, lost, plus, minus in ((rows[g['heim']], home, guest, balls[0], balls[1]),
                                            (rows[g['gast']], guest, home, balls[1], balls[0])):
            row['spiele'] += 1
            row['setplus'] += won
            row['setminus'] += lost
            row['ballpunkteplus'] += plus
            row['ballpunkteminus'] += minus
            # 3:0 and 3:1 give the winner 3 points; 3:2 gives the winner 2 and the loser 1.
            row['punkte'] += (3 if lost < 2 else 2) if won == 3 else (1 if won == 2 else 0)
    ranked = sorted(rows.values(), key=lambda r: (-r['punkte'], r['setminus'] - r['setplus'],
                                                   r['ballpunkteminus'] - r['ballpunkteplus'], r['teamname']))
    return {'success': 1, 'league': [dict({k: str(v) for k, v in r.items()}, nr=str(i + 1))
                                     for i, r in enumerate(ranked)]}


def version(text):
    return [int(part) for part in text.split('.')]


def login(form):
    account = next((a for a in DATA['accounts'] if a['email'] == form.get('email')), None)
    if account is None or account['password'] != form.get('password'):
        return {'result': 'WRONG_CREDENTIALS'}
    app = next((a for a in DATA['apps'] if a['key'] == form.get('appKey')), None)
    if app is None:
        return {'result': 'WRONG_APPLICATION'}
    if not app['active']:
        return {'result': 'APPLICATION_INACTIVE'}
    if form.get('device') not in account['devices'] and len(account['devices']) >= account['maxDevices']:
        return {'result': 'TOO_MANY_DEVICES'}
    answer = {'result': 'CANT_RUN' if version(form['appVersion']) < version(app['lowest']) else 'SUCCESS',
              'currentVersion': app['current'], 'cycles': account['cycles']}
    if app.get('link'):
        answer['updateLink'] = app['link']
    return answer


ROUTES = {
    ('www.volleyclub.example', '/app/show_beachboard.php'): beachboard,
    ('club-guestbook.example', '/includes/work.php'): new_entry,
    ('beach-scores.example', '/beachboard/get_specific_league_results_second_version.php'): games,
    ('beach-scores.example', '/beachboard/get_specific_team_results_second_version_all.php'): team_games,
    ('league-server.example', '/beachboard/get_specific_league_second_version.php'): table,
    ('localhost', '/garbero/login'): login,
}


class Handler(BaseHTTPRequestHandler):
    def answer(self, query):
        url = urlsplit(self.path)
        route = ROUTES.get((self.headers.get('Host', '').split(':')[0], url.path))
        if route is None:
            self.reply(404, 'Nicht gefunden')
            return
        form = {k: v[0] for k, v in parse_qs(query or url.query, keep_blank_values=True).items()}
        result = route(form)
        self.reply(*result) if isinstance(result, tuple) else self.reply(200, json.dumps(result), 'application/json')

    def reply(self, status, body, content_type='text/plain'):
        data = body.encode('utf-8')
        self.send_response(status)
        self.send_header('Content-Type', content_type + '; charset=utf-8')
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        self.answer(None)

    def do_POST(self):
        self.answer(self.rfile.read(int(self.headers.get('Content-Length', 0))).decode('utf-8'))


if __name__ == '__main__':
    ThreadingHTTPServer(('127.0.0.1', int(sys.argv[1]) if len(sys.argv) > 1 else 80), Handler).serve_forever()
